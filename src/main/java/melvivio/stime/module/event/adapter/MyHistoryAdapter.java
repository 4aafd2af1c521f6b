/*
 * Lists a user's history entries as rows of title, date and optional body, reusing row views
 * through a view holder kept in each row's tag. For entries marked visible, the body is the
 * entry's text followed by an HTML transcript built from its log. Each log line is parsed as a
 * message: quiz lines open a question block, and later answer-result lines are rendered against
 * the most recent quiz. A result combines the answer, the marking outcome, an optional explanation
 * and, depending on the entry's flags, rank and point/score values.
 */
package melvivio.stime.module.event.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import melvivio.stime.module.R;
import melvivio.stime.module.event.object.Example;
import melvivio.stime.module.event.object.History;
import melvivio.stime.module.event.object.M2U;
import melvivio.stime.module.event.object.Quiz;
import melvivio.stime.module.object.SegioMessage;

public class MyHistoryAdapter extends BaseAdapter {

	private Context ctx;
	private ArrayList<History> items;

	private int layoutId;
	private LayoutInflater inflater;

	/**
	 * Compared with fixed cafe numbers in parse to choose how point and score are scaled.
	 */
	private String cafe_no;

	/**
	 * Cached child views of one row, stored as the row's tag so recycled rows skip the lookups.
	 */
	private class ViewHolder {
		TextView title, wdate, content;
	}

	public MyHistoryAdapter(Context ctx, ArrayList<History> items, String cafe_no) {
		this.ctx = ctx;
		this.items = items;
		this.layoutId = R.layout.event_board_cell;
		this.cafe_no = cafe_no;
		this.inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public History getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder holder;

		if (view == null) {
			view = inflater.inflate(layoutId, parent, false);

			holder = new ViewHolder();
			holder.title = (TextView) view.findViewById(R.id.title);
			holder.wdate = (TextView) view.findViewById(R.id.wdate);
			holder.content = (TextView) view.findViewById(R.id.content);

			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		History item = items.get(position);

		holder.title.setText(item.getTitle());

		// Dates are in seconds; multiplying by 1000 gives the milliseconds Date expects, and the
		// cast makes the product 64-bit, e.g. 1,600,000,000 s becomes 1,600,000,000,000 ms.
		long timestamp = (long) item.getDate() * 1000L;

		// 12-hour time with an AM/PM marker, written in the device's locale.
		SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd a hh:mm", Locale.getDefault());
		Date date = new Date(timestamp);
		holder.wdate.setText(format.format(date));

		if (item.isVisible()) {
			holder.content.setVisibility(View.VISIBLE);
			// parse returns null only when the log is null; an empty or unmatched log gives an
			// empty string, which still takes the HTML path.
			String contentHTML = parse(item.getLog(), item);
			if (contentHTML != null) {
				// Newlines in the plain content become <br/> because HTML rendering would
				// otherwise collapse them.
				holder.content.setText(Html.fromHtml(item.getContent().replace("\n", "<br/>") + "<br/>" + contentHTML));
			} else {
				holder.content.setText(item.getContent());
			}

		} else {
			holder.content.setVisibility(View.GONE);
		}

		return view;
	}

	/**
	 * Builds the transcript in log order, because an answer line uses the quiz set by the latest
	 * earlier QZ line; an answer line before any QZ gets no answer text but still gets its result
	 * and scores.
	 */
	private String parse(String history, History item) {
		if (history == null) {
			return null;
		}

		String[] messages = history.split("\n");

		StringBuffer buffer = new StringBuffer();

		Quiz quiz = null;
		for (String message : messages) {
			SegioMessage sm = new SegioMessage(message);
			if (sm.getHeader().equals("QZ")) {
				// The quiz text is chosen with the device's language code.
				quiz = new Quiz(sm, ctx.getResources().getConfiguration().locale.getLanguage());
				buffer.append("<br/><b><font color=\"red\">Q");
				buffer.append(quiz.getNo());
				buffer.append(".<br/>");

				if (quiz.getType().contains("srv")) {
					buffer.append(ctx.getString(R.string.survey_format, quiz.getSurvey()));
					buffer.append("<br/>");
				}

				buffer.append(ctx.getString(R.string.question_format, quiz.getQuestion()));
				buffer.append("<br/>");

				buffer.append("</b></font>");

				for (Example e : quiz.getExList()) {
					buffer.append("<b>");
					buffer.append(ctx.getString(R.string.sel_format, e.getID(), e.getText()));
					buffer.append("</b><br/>");
				}

			} else if (sm.getHeader().equals("M2U")) {
				M2U m2u = new M2U(sm);
				appendAnswer(m2u.getAnswer(), quiz, buffer);

				buffer.append("<b>");
				buffer.append(ctx.getString(R.string.result));
				buffer.append(" : ");
				// Only these four result codes add a label.
				switch (m2u.getMarkResult()) {
					case "co":
						buffer.append(ctx.getString(R.string.correct));
						buffer.append("</b><br/>");
						break;
					case "in":
						buffer.append(ctx.getString(R.string.incorrect));
						buffer.append("</b><br/>");
						break;

					case "no":
						buffer.append(ctx.getString(R.string.non_response));
						buffer.append("</b><br/>");
						break;


					case "to":
						buffer.append(ctx.getString(R.string.time_over));
						buffer.append("</b><br/>");
						break;
				}

				if (m2u.getExplain() != null) {
					buffer.append("<b><font color=\"#ff69b4\">");
					buffer.append(ctx.getString(R.string.explain));
					buffer.append(" : ");
					buffer.append(m2u.getExplain());
					buffer.append("</font></b><br/>");
				}

				// Rank and score each show unless their flag is exactly "0"; a missing flag counts
				// as shown.
				if (item.getRankUIFlag() == null || !item.getRankUIFlag().equals("0")) {
					buffer.append("");
					buffer.append(ctx.getString(R.string.rank_format_2, m2u.getRank()));
					buffer.append("<br/>");
				}

				if (item.getScoreUIFlag() == null || !item.getScoreUIFlag().equals("0")) {
					buffer.append("");
					// Example: a point of "125" prints as "12.50". Float.parseFloat throws
					// NumberFormatException if the value is not numeric.
					if (cafe_no.equals("268") || cafe_no.equals("6036")) {
						// these cafes store point and score multiplied by 10
						buffer.append(ctx.getString(R.string.point_format_2,
								String.format(Locale.getDefault(), "%.2f", (Float.parseFloat(m2u.getPoint()) / 10))));
						buffer.append(", ");
						buffer.append(ctx.getString(R.string.score_format_2,
								String.format(Locale.getDefault(), "%.2f", (Float.parseFloat(m2u.getScore()) / 10))));
						buffer.append("<br/>");

					} else {
						buffer.append(ctx.getString(R.string.point_format_2, m2u.getPoint()));
						buffer.append(", ");
						buffer.append(ctx.getString(R.string.score_format_2, m2u.getScore()));
						buffer.append("<br/>");
					}

				}
			}
		}

		return buffer.toString();
	}

	/**
	 * Does nothing without a preceding quiz. The quiz type is matched by substring. A "!" in the
	 * answer means "all options except". A null answer shows as private. For word answers, colons
	 * separate words, so "a:b" shows as "a, b".
	 */
	private void appendAnswer(String answer, Quiz quiz, StringBuffer buffer) {
		if (quiz == null) {
			return;
		}

		buffer.append("<b><font color=\"blue\">");
		buffer.append(ctx.getString(R.string.answer));
		buffer.append(" : ");
		// The wrd test runs first and the next branch takes null answers for sel and ox types, so
		// the sel and ox branches below only see a non-null answer.
		if (quiz.getType().contains("wrd")) {
			if (answer != null) {

				if (answer.contains("!")) {
					buffer.append(ctx.getString(R.string.answer_except_format, answer));
				} else {
					buffer.append(answer.replace(":", ", "));
				}

			} else {
				buffer.append(ctx.getString(R.string.private_answer));
			}
		} else if (answer == null && (quiz.getType().contains("sel") || quiz.getType().contains("ox"))) {
			buffer.append(ctx.getString(R.string.private_answer));
		} else if (quiz.getType().contains("sel")) {
			// Each option is matched by whether its ID appears anywhere in the answer; with
			// options 1 to 4, "13" lists options 1 and 3, and "!2" lists 1, 3 and 4.
			boolean except = answer.contains("!");
			StringBuilder sb = new StringBuilder();
			if (!except) {
				for (Example sel : quiz.getExList()) {
					if (answer.contains(sel.getID())) {
						if (sb.length() != 0) {
							sb.append(", ");
						}
						sb.append(ctx.getString(R.string.sel_format, sel.getID(), sel.getText()));
					}
				}
			} else {
				for (Example sel : quiz.getExList()) {
					if (!answer.contains(sel.getID())) {
						if (sb.length() != 0) {
							sb.append(", ");
						}
						sb.append(ctx.getString(R.string.sel_format, sel.getID(), sel.getText()));
					}
				}
			}
			buffer.append(sb.toString());
		} else if (quiz.getType().contains("ox")) {
			// Only "1" shows as O; any other answer shows as option 2, X.
			if (answer.equals("1")) {
				buffer.append(ctx.getString(R.string.sel_format, "1", "O"));
			} else {
				buffer.append(ctx.getString(R.string.sel_format, "2", "X"));
			}
		}

		buffer.append("</font></b><br/>");

	}

}
