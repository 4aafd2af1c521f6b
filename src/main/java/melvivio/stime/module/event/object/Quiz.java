/*
 * Models one quiz question, built either from a map through setMap or from a SegioMessage whose
 * fields are read in order with a running index. Both paths set the same defaults first, split
 * text fields that embed an image name at the first dots, and pass text through Define.gtDec. The
 * message path can then replace question, hint, explanation and choice texts with a matching
 * language entry from the message options. As a Parcelable, the example list is written first,
 * then a Bundle of the other fields, and the Parcel constructor reads them in that same order.
 */
package melvivio.stime.module.event.object;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import melvivio.stime.module.object.SegioMessage;
import melvivio.stime.module.util.Debug;
import melvivio.stime.module.util.Define;

public class Quiz implements Serializable, Parcelable
{
	/**
	 * The message constructor picks one of these from the id suffix, and QuizExt.setCountData sets
	 * PLAYED.
	 */
	public enum QUIZ_STAT
	{
		READY, PLAYING, PLAYED
	}

	private static final long serialVersionUID = 3959758285260512461L;

	public static final Creator CREATOR = new Creator()
	{
		public Quiz createFromParcel(Parcel in)
		{
			return new Quiz(in);
		}

		public Quiz[] newArray(int size)
		{
			return new Quiz[size];
		}
	};

	private HashMap<String, Object> rawMap;
	/**
	 * Protected so QuizExt can mark the quiz PLAYED.
	 */
	protected QUIZ_STAT stat;

	private String id;
	private String no;
	private String totalCount;
	private String type;
	private String markType;
	private String time;
	private String maxPointTime;
	private String basePoint;
	private String responseMinPoint;
	private int bettingCount;
	private String bettingType;
	private String hint;
	private String answer;
	private String explain;
	private String explainImg;

	private String surveyImgUrl;
	private String questionImgUrl;
	private String exImgsUrl;
	/**
	 * Set only when ex_imgs contains ';'; otherwise stays null and getExImgsUrls returns a
	 * fallback.
	 */
	private String[] exImgsUrls;


	private ArrayList<Example> examples;

	private String survey;
	private String surveyImg;
	private String question;
	private String questionImg;

	public Quiz(HashMap<String, Object> rawMap)
	{
		// These defaults must come before setMap, which never assigns markType, maxPointTime,
		// responseMinPoint or bettingCount; examples must exist because setMap clears it.
		stat = QUIZ_STAT.READY;

		markType = "0";
		time = "20";
		maxPointTime = "0";
		basePoint = "0";
		responseMinPoint = "0";
		bettingCount = 0;

		examples = new ArrayList<Example>();

		survey = "";
		question = "";
		bettingType = "";

		setMap(rawMap);
	}

	public Quiz(SegioMessage segioMessage, String language)
	{
		stat = QUIZ_STAT.READY;

		markType = "0";
		time = "20";
		maxPointTime = "0";
		basePoint = "0";
		responseMinPoint = "0";
		bettingCount = 0;

		examples = new ArrayList<Example>();

		survey = "";
		question = "";
		bettingType = "";

		// With a "#QZ" header field 0 is skipped, so every later field is read one position
		// further on.
		int index = 0;

		if(segioMessage.getHeader().equals("#QZ"))
			index++;

		id = segioMessage.get(index++);

		String[] noQuiz = null;

		// A colon id such as "3:10:fnsh" becomes id "3/10", no "3", total "10" and stat PLAYED; a
		// slash id such as "3/10" keeps its text and sets the same numbers; an id with neither
		// leaves no and totalCount null.
		if(id.contains(":"))
		{
			noQuiz = id.split(":");

			id = String.format("%s/%s", noQuiz[0], noQuiz[1]);
		}
		else if(id.contains("/"))
		{
			noQuiz = id.split("/");
		}

		if(noQuiz != null)
		{
			no = noQuiz[0];
			totalCount = noQuiz[1];

			if(noQuiz.length > 2)
			{
				// Only "init" and "fnsh" are named; any other third part means PLAYING.
				if(noQuiz[2].equals("init"))
					stat = QUIZ_STAT.READY;
				else if (noQuiz[2].equals("fnsh"))
					stat = QUIZ_STAT.PLAYED;
				else
					stat = QUIZ_STAT.PLAYING;
			}
		}

		type = segioMessage.get(index++);
		// The timing field is used only with at least three colon parts: "x:20,5:100:a,2,b,c"
		// gives time "20", maxPointTime "5", basePoint "100", bettingCount 2 and bettingType "c";
		// shorter fields keep the defaults.
		String[] quizTime = segioMessage.get(index++).split(":");

		if(quizTime.length > 2)
		{
			String[] timeInfo = quizTime[1].split(",");

			time = timeInfo[0];
			maxPointTime = timeInfo[1];

			timeInfo = quizTime[2].split(",");
			basePoint = timeInfo[0];
			timeInfo = quizTime.length > 3 ? quizTime[3].split(",") : new String[0];

			// The fourth part is optional; an empty betting count keeps 0.
			if(timeInfo.length > 1 && timeInfo[1] != null && timeInfo[1].isEmpty() == false)
				bettingCount = Integer.parseInt(timeInfo[1]);

			if(timeInfo.length > 3)
				bettingType = timeInfo[3];
		}

		if(type.contains("wfm"))
		{
			hint = segioMessage.get(2);
		}
		else if(type.contains("sel"))
		{
			// The quote placeholder is restored before splitting, and only options containing a
			// dot become choices, so "1.aa:2.bb" yields two Examples.
			String[] options = segioMessage.get(index).replace("@#D_QUOTA#@", "\"").split(":");

			if(options.length >= 1)
			{
				for(int i = 0; i < options.length; i++)
				{
					if(options[i].contains("."))
						examples.add(new Example(options[i]));
				}
			}
		}
		else if(type.contains("ox"))
		{
			// Types containing "ox" get two fixed choices with ids "1" and "2".
			examples.add(new Example("1.O"));
			examples.add(new Example("2.X"));
		}

		// the example field is present for every quiz type
		index++;

		// Answer and hint are read raw first and decoded together below.
		answer = segioMessage.get(index++);

		hint = segioMessage.get(index++);

		answer = Define.gtDec(answer);
		hint = Define.gtDec(hint);

		explain = segioMessage.get(index++);

		if(explain != null && explain.contains("."))
		{
			String[] explainArray = explain.split("[.]");

			explain = Define.gtDec(explainArray[0]);

			if(explainArray.length > 2)
				explainImg = explainArray[1] + "." + explainArray[2];
		}
		else
		{
			explain = Define.gtDec(explain);
		}

		// For an "srv" type with a colon, the option splits into survey and question; a "po" type
		// keeps the text before the first colon; any other type uses the whole option as the
		// question, leaving survey at its default.
		String opt = segioMessage.getOpt();

		if(opt.contains(":") && type.contains("srv"))
		{
			survey = opt.split(":")[0];
			question = opt.split(":")[1];
		}
		else if(type.contains("po"))
		{
			question = opt.split(":")[0];
		}
		else
		{
			question = opt;
		}

		// Same dot split as the explanation: survey text before the first dot, image name from the
		// next two parts.
		if(survey != null && survey.contains("."))
		{
			String[] surveyArray = survey.split("[.]");

			survey = Define.gtDec(surveyArray[0]);

			if(surveyArray.length > 2)
				surveyImg = surveyArray[1] + "." + surveyArray[2];
		}
		else
		{
			survey = Define.gtDec(survey);
		}

		if(question.contains("."))
		{
			String[] explainArray = question.split("[.]");

			question = Define.gtDec(explainArray[0]);

			if(explainArray.length > 2)
				questionImg = explainArray[1] + "." + explainArray[2];
		}
		else
		{
			question = Define.gtDec(question);
		}

		// newMacDec runs on the output of the gtDec step above, not on the raw field.
		if(survey != null)
			survey = Define.newMacDec(survey);

		if(question != null)
			question = Define.newMacDec(question);

		if(explain != null)
			explain = Define.newMacDec(explain);

		try
		{
			// Each option entry needs at least five ';' parts, and its fifth part must match
			// language ignoring case. The first match replaces question, hint and explanation and
			// then stops the loop; these replacements pass through gtDec only, not newMacDec.
			if(segioMessage.getOpts() != null)
			{
				for(String item : segioMessage.getOpts())
				{
					String[] itemArray = item.split(";");

					if(itemArray.length > 4 && itemArray[4].equalsIgnoreCase(language))
					{
						question = Define.gtDec(itemArray[0]);
						hint = Define.gtDec(itemArray[2]);
						explain = Define.gtDec(itemArray[3]);

						// Choice texts are matched by position up to the shorter list; "1.aa" uses
						// "aa", "aa" uses itself, and an entry with more dots leaves that choice
						// unchanged.
						itemArray = itemArray[1].split(":");

						for(int i = 0, end = Math.min(itemArray.length, examples.size()); i < end; i++)
						{
							String[] examplesArray = itemArray[i].split("[.]");

							if(examplesArray.length == 1)
								examples.get(i).setText(Define.gtDec(examplesArray[0]));

							else if(examplesArray.length == 2)
								examples.get(i).setText(Define.gtDec(examplesArray[1]));
						}

						break;
					}
				}
			}
		}
		catch(Exception ex)
		{
			Debug.err(ex);
		}
	}

	/**
	 * Reads in the order writeToParcel writes: the serialized example list, then the Bundle;
	 * changing one side requires the same change on the other.
	 */
	public Quiz(Parcel source)
	{
		examples = (ArrayList<Example>)source.readSerializable();

		Bundle bundle = source.readBundle();

		rawMap = (HashMap<String, Object>)bundle.getSerializable("rawMap");
		stat = (QUIZ_STAT)bundle.getSerializable("stat");

		id = bundle.getString("id");

		no = bundle.getString("no");
		totalCount = bundle.getString("totalCount");
		type = bundle.getString("type");
		markType = bundle.getString("markType");
		time = bundle.getString("time");
		maxPointTime = bundle.getString("maxPointTime");
		basePoint = bundle.getString("basePoint");
		responseMinPoint = bundle.getString("responseMinPoint");
		bettingCount = bundle.getInt("bettingCount");
		bettingType = bundle.getString("bettingType");
		hint = bundle.getString("hint");
		answer = bundle.getString("answer");
		explain = bundle.getString("explain");
		survey = bundle.getString("survey");
		surveyImg = bundle.getString("surveyImg");
		question = bundle.getString("question");
		questionImg = bundle.getString("questionImg");

		surveyImgUrl = bundle.getString("surveyImgUrl");
		questionImgUrl = bundle.getString("questionImgUrl");
		exImgsUrl = bundle.getString("exImgsUrl");
		exImgsUrls = bundle.getStringArray("exImgsUrls");
	}

	/**
	 * Also called by the map constructor; each call replaces the stored map and re-derives the
	 * fields read from it.
	 */
	public void setMap(HashMap<String, Object> rawMap)
	{
		this.rawMap = rawMap;

		no = (String)rawMap.get("no");
		type = (String)rawMap.get("type");
		time = (String)rawMap.get("time");
		basePoint = (String)rawMap.get("point");
		hint = (String)rawMap.get("hint");
		answer = (String)rawMap.get("answer");

		// For "sel" or "srv" types an answer like "x#2" keeps the second '#' segment, here "2".
		if((type.contains("sel") || type.contains("srv")) && answer.contains("#"))
			answer = answer.split("#")[1];

		explain = (String)rawMap.get("explain");

		if(explain.contains("."))
		{
			String[] explainArray = explain.split("[.]");

			explain = Define.gtDec(explainArray[0]);

			if(explainArray.length > 2)
				explainImg = explainArray[1] + "." + explainArray[2];
		}
		else
		{
			explain = Define.gtDec(explain);
		}

		String example = (String)rawMap.get("example");

		// Cleared so a repeated setMap call does not append to earlier choices; an example string
		// without ':' leaves the list empty.
		examples.clear();

		if(example.contains(":"))
		{
			String[] items = example.split(":");

			for(String item : items)
				examples.add(new Example(item));
		}

		survey = (String)rawMap.get("survey");

		if(survey != null && survey.contains("."))
		{
			String[] surveyArray = survey.split("[.]");

			survey = Define.gtDec(surveyArray[0]);

			if(surveyArray.length > 2)
				surveyImg = surveyArray[1] + "." + surveyArray[2];
		}
		else
		{
			survey = Define.gtDec(survey);
		}

		question = (String)rawMap.get("question");

		if(question.contains("."))
		{
			String[] explainArray = question.split("[.]");

			question = Define.gtDec(explainArray[0]);

			if(explainArray.length > 2)
				questionImg = explainArray[1] + "." + explainArray[2];
		}
		else
		{
			question = Define.gtDec(question);
		}

		surveyImgUrl = (String) rawMap.get("survey_img");
		questionImgUrl = (String) rawMap.get("question_img");
		exImgsUrl = (String) rawMap.get("ex_imgs");

		// The -1 limit keeps trailing empty entries, so "a.jpg;;" gives three elements, two of
		// them empty.
		if(exImgsUrl != null && exImgsUrl.contains(";"))
		{
			exImgsUrls = exImgsUrl.split(";", -1);
		}
	}

	public void setNo(String no)
	{
		this.no = no;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public HashMap<String, Object> getRawMap()
	{
		return rawMap;
	}

	public String getID()
	{
		return id;
	}

	public String getNo()
	{
		return no;
	}

	public String getTotalCount()
	{
		return totalCount;
	}

	public String getType()
	{
		// Falls back to "" so the result is never null.
		return type != null ? type : "";
	}

	public String getTimeLimit()
	{
		return time;
	}

	public String getPoint()
	{
		return basePoint;
	}

	public int getBettingCount()
	{
		return bettingCount;
	}

	public String getBettingType()
	{
		return bettingType;
	}

	public String getHint()
	{
		return hint;
	}

	public String getAnswer()
	{
		return answer;
	}

	public String getExplain()
	{
		return explain;
	}

	public String getExplainImg()
	{
		return explainImg;
	}

	public ArrayList<Example> getExList()
	{
		return examples;
	}

	public String getSurvey()
	{
		return survey;
	}

	public String getSurveyImg()
	{
		return surveyImg;
	}

	public String getQuestion()
	{
		return question;
	}

	public String getQuestionImg()
	{
		return questionImg;
	}

	public String getSurveyImgUrl()
	{
		return surveyImgUrl != null ? surveyImgUrl : "";
	}

	public String getQuestionImgUrl()
	{
		return questionImgUrl != null ? questionImgUrl : "";
	}

	public String getExImgsUrl()
	{
		return exImgsUrl != null ? exImgsUrl : "";
	}

	public String[] getExImgsUrls()
	{
		// The fallback is a one-element array whose element is null, not an empty array.
		return exImgsUrls != null ? exImgsUrls : new String[1];
	}

	public void setStat(QUIZ_STAT quizStat)
	{
		stat = quizStat;
	}

	public QUIZ_STAT getStat()
	{
		return stat;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// The example list goes first and outside the Bundle; the Parcel constructor depends on
		// this order.
		dest.writeSerializable(examples);

		Bundle bundle = new Bundle();

		bundle.putSerializable("rawMap", rawMap);
		bundle.putSerializable("stat", stat);

		bundle.putString("id", id);
		bundle.putString("no", no);
		bundle.putString("totalCount", totalCount);
		bundle.putString("type", type);
		bundle.putString("markType", markType);
		bundle.putString("time", time);
		bundle.putString("maxPointTime", maxPointTime);
		bundle.putString("basePoint", basePoint);
		bundle.putString("responseMinPoint", responseMinPoint);
		bundle.putInt("bettingCount", bettingCount);
		bundle.putString("bettingType", bettingType);
		bundle.putString("hint", hint);
		bundle.putString("answer", answer);
		bundle.putString("explain", explain);
		bundle.putString("survey", survey);
		bundle.putString("surveyImg", surveyImg);
		bundle.putString("question", question);
		bundle.putString("questionImg", questionImg);

		bundle.putString("surveyImgUrl", surveyImgUrl);
		bundle.putString("questionImgUrl", questionImgUrl);
		bundle.putString("exImgsUrl", exImgsUrl);
		bundle.putStringArray("exImgsUrls", exImgsUrls);

		dest.writeBundle(bundle);
	}
}
