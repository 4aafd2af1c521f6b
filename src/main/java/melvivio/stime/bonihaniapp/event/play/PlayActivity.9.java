package melvivio.stime.bonihaniapp.event.play;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import melvivio.stime.bonihaniapp.R;
import melvivio.stime.bonihaniapp.event.play.adapter.PlayTeamAdapter;
import melvivio.stime.module.event.listener.EventOnAirListener;
import melvivio.stime.module.event.listener.EventRightMenuListener;
import melvivio.stime.module.event.listener.IPlayListener;
import melvivio.stime.module.event.object.Event;
import melvivio.stime.module.event.object.Team;
import melvivio.stime.module.event.object.User;
import melvivio.stime.module.event.play.PlayBaseFragment;
import melvivio.stime.module.object.SegioMessage;
import melvivio.stime.module.util.Debug;
import melvivio.stime.module.util.Define;

/**
 * Play screen for an event quiz. It reacts to server messages and keeps every answer control in
 * step with its popup twin, so each change to a main view is also made to the matching popup view.
 */
public class PlayActivity extends PlayBaseFragment implements IPlayListener, EventOnAirListener, EventRightMenuListener {

	private Event event;
	private User myRankUser;
	private PlayTeamAdapter teamAdapter;

	private View heartPopup;
	private TextView bonusHeartText;
	private TextView totalHeartText;
	private TextView myHeartText;
	private ImageView heartPlusBtn;

	private CountDownTimer subAdTimer;

	private LinearLayout eventDetailExplain;

	private String myNickName;

	/**
	 * Set by processBL and cleared by processBO. The "TIME OVER" display only appears when BL has
	 * arrived first.
	 */
	private boolean bellOnOff = false;
	private String BLQuizTitle;
	private String BLQuizTimeCode;
	private String BLQuizLimit;

	private int nowOrientation;

	private ArrayList<WrdExBtn> wrdExBtnList;
	private ArrayList<SelExBtn> selExBtnList;
	private ArrayList<WrdExBtn> popupWrdExBtnList;
	private ArrayList<SelExBtn> popupSelExBtnList;

	private String bellNum;
	/**
	 * Once true, setResultWrd no longer adds answer buttons and only refreshes their rates.
	 */
	private boolean isShowResultWrd;

    // 주관식 결과 화면 보여주는 함수
    /*
     결과로 넘어온 답변 중 아직 버튼이 없는 답변은 버튼을 새로 만들어 추가하고,
     각 답변 버튼 아래에 결과 비율을 출력한다.
     */
    @Override
    public void setResultWrd(int resKind, ArrayList<HashMap<String, String>> resultArr) {
        // The send buttons are hidden because results are shown and no more answers go out.
        exArea.setVisibility(View.VISIBLE);
        popupExArea.setVisibility(View.VISIBLE);

        quesAnsSendBtn.setVisibility(View.GONE);
        popupQuesAnsSendBtn.setVisibility(View.GONE);
        srvAnsSendBtn.setVisibility(View.GONE);
        popupSrvAnsSendBtn.setVisibility(View.GONE);

        // isShowResultWrd - 답변 버튼 추가가 중복되지 않기 위함
        if (!isShowResultWrd) {
            isShowResultWrd = true;
            ArrayList<String> macAnsList = new ArrayList<>();

            // 이미 버튼으로 만들어져 있는 답변들
            for (WrdExBtn exBtn : wrdExBtnList) {
                macAnsList.add(exBtn.getText());
            }
            // 주관식 결과 Map
            for (HashMap<String, String> result : resultArr) {
                // 넘어온 결과의 답변을 추출.
                String answer = result.get("answer");

                // 기존 답변들(macAnsList)에 없는 답변만 버튼에 담음
                if (!macAnsList.contains(answer)) {
                    // Each new answer gets one button in the main area and one in the popup area,
                    // so the two lists grow in step and keep the same order.
                    WrdExBtn exBtn1 = new WrdExBtn(activity);
                    WrdExBtn exBtn2 = new WrdExBtn(activity);
                    exBtn1.setText(answer);
                    exBtn2.setText(answer);
                    wrdExBtnList.add(exBtn1);
                    popupWrdExBtnList.add(exBtn2);
                    exArea.addView(exBtn1);
                    popupExArea.addView(exBtn2);
                }
            }
        }
        /*
        결과들을 담은 버튼(wrdExBtnList)에 퍼센테이지바를 통해 출력하기위함.
         */
        int i = 0;

        for (WrdExBtn resultBtn : wrdExBtnList) {
            // For resKind 0, resultArr must have an entry at every button position, in button
            // order. A button shows its rate only when the answer at its own index matches its
            // text.
            if (resKind == 0) {
                HashMap<String, String> result = resultArr.get(i);
                if (resultBtn.getText().equals(result.get("answer"))) {
                    // 퀴즈의 타입에 따라 출력 방식을 나누어 처리함.
                    if (quiz.getType().contains("wrd") && quiz.getType().contains("srv")) {
                        resultBtn.showWrdSurveyGraph(result.get("noExceptRate"),
                                result.get("noExceptRate_int"));
                    } else {
                        resultBtn.showSurveyStatistic(result.get("noExceptRate"),
                                result.get("noExceptRate_int"));
                    }
                }
            } else if (resKind == 1) {
                boolean shutdown = false;
                for (HashMap<String, String> result : resultArr) {
                    if (resultBtn.getText().equals(result.get("answer"))) {
                        if (quiz.getType().contains("wrd") && quiz.getType().contains("srv")) {
                            resultBtn.showWrdQuesGraph(result.get("noExceptRate"),
                                    result.get("noExceptRate_int"));
                        } else {
                            // 위와 동일한 내용
                            resultBtn.showQuizStatistic(result.get("noExceptRate"),
                                    result.get("noExceptRate_int"));
                        }
                        shutdown = true;
                    }
                    if (shutdown) {

                        break;
                    }
                }

                // Buttons with no matching result show an empty rate instead of keeping an old
                // one.
                if (!shutdown) {
                    if (quiz.getType().contains("wrd") && quiz.getType().contains("srv")) {
                        resultBtn.showWrdQuesGraph("0.0%","0");
                    } else {
                        // 위와 동일한 내용
                        resultBtn.showQuizStatistic("0.0%","0");
                    }

                }
            }
            i++;
        }

        // 위의 코드들과 동일한 내용. PopUp
        i = 0;

        for (WrdExBtn resultBtn : popupWrdExBtnList) {
            if (resKind == 0) {
                HashMap<String, String> result = resultArr.get(i);
                if (resultBtn.getText().equals(result.get("answer"))) {
                    if (quiz.getType().contains("wrd") && quiz.getType().contains("srv")) {
                        resultBtn.showWrdSurveyGraph(result.get("noExceptRate"),
                                result.get("noExceptRate_int"));
                    } else {
                        resultBtn.showSurveyStatistic(result.get("noExceptRate"),
                                result.get("noExceptRate_int"));
                    }
                }
            } else if (resKind == 1) {
                boolean shutdown = false;
                for (HashMap<String, String> result : resultArr) {
                    if (resultBtn.getText().equals(result.get("answer"))) {
                        if (quiz.getType().contains("wrd") && quiz.getType().contains("srv")) {
                            resultBtn.showWrdQuesGraph(result.get("noExceptRate"),
                                    result.get("noExceptRate_int"));
                        } else {
                            resultBtn.showQuizStatistic(result.get("noExceptRate"),
                                    result.get("noExceptRate_int"));
                        }
                        shutdown = true;
                    }
                    if (shutdown) {
                        break;
                    }
                }

                if (!shutdown) {
                    if (quiz.getType().contains("wrd") && quiz.getType().contains("srv")) {
                        resultBtn.showWrdQuesGraph("0.0%","0");
                    } else {
                        // 위와 동일한 내용
                        resultBtn.showQuizStatistic("0.0%","0");
                    }
                }
            }
            i++;
        }
    }


	@Override
	public void setResultOX(ArrayList<HashMap<String, String>> resultArr) {
		oPrgsBarArea.setVisibility(View.VISIBLE);
		xPrgsBarArea.setVisibility(View.VISIBLE);
		popupOPrgsBarArea.setVisibility(View.VISIBLE);
		popupXPrgsBarArea.setVisibility(View.VISIBLE);

		String percent;
		for (HashMap<String, String> result : resultArr) {
			// noExceptRate must contain a decimal point. A zero fraction is dropped, so "40.0%"
			// becomes "40%", while "40.5%" stays as it is.
			percent = result.get("noExceptRate");

			String percentw = percent.split("\\.")[1];
			if (percentw.equals("0%")) {
				percent = percent.split("\\.")[0] + "%";
			}

			// answer_no "1" fills the O bar and "2" fills the X bar. Any other value is ignored.
			if(result.get("answer_no").equals("1")) {
				oPrgsBar.setProgress(Integer.parseInt(result.get("noExceptRate_int")));
				oPercentage.setText(percent);
				popupOPrgsBar.setProgress(Integer.parseInt(result.get("noExceptRate_int")));
				popupOPercentage.setText(percent);
			}else if(result.get("answer_no").equals("2")){
				xPrgsBar.setProgress(Integer.parseInt(result.get("noExceptRate_int")));
				xPercentage.setText(percent);
				popupXPrgsBar.setProgress(Integer.parseInt(result.get("noExceptRate_int")));
				popupXPercentage.setText(percent);
			}
		}
	}

	@Override
	public void processTSCR() {
		teamAdapter.notifyDataSetChanged();
	}

	@Override
	public void processM2U() {

		// The waiting popup and its ad timer are cleared before the null-quiz check, so they close
		// even when there is no quiz to score.
		if(waitingPopup.getVisibility() == View.VISIBLE) {
			waitingPopup.setVisibility(View.GONE);
			subAdTimer.cancel();
		}

		if (quiz == null)
			return;

		switchToPlay();
		hideBettingPopup();


		// quizResult has to be loaded here, because every step below reads it.
		quizResult = app.getLastQuizResult();
		hideChatPopup();
		initCard(false);

		String myCode = app.getMyCode();
		String myPhone = app.getMyPhone();
		String myTotalScore = quizResult.getPersonalScore();
		String myRank = quizResult.getRankInCh();
		myRankUser = new User(myNickName, myCode, myPhone, myTotalScore, myRank);

		rankText.setText(myRank);
		landscapeRankText.setText(myRank);

		int totalScoreInt = Integer.parseInt(myTotalScore);
		// Adds thousands separators, for example 1234567 becomes "1,234,567". The score must be a
		// plain integer string.
		DecimalFormat formatter = new DecimalFormat("###,###");
		myTotalScore = formatter.format(totalScoreInt);

		scoreText.setText(myTotalScore);
		landscapeScoreText.setText(myTotalScore);

		String macExplain = Define.newMacDec(quizResult.getExplain());

		if (!quizInputAnswer.isEmpty()) {
			Debug.log("Input is Not NULL");

			explainSetting(macExplain, quizResult.getExplainImg(), quizResult.getAnswer(), quizInputAnswer, quiz.getType());
		}else {
			Debug.log("Input is  NULL");

			explainSetting(macExplain, quizResult.getExplainImg(), quizResult.getAnswer(), "", quiz.getType());
		}

		Debug.log("AnswerList: " + quizResult.getAnswer());

		if(event.useBettingOpt()) {
			totalSpendableChips = Integer.valueOf(quizResult.getSpendableChip());
			heartText.setText(String.valueOf(totalSpendableChips));
			landscapeHeartCnt.setText(String.valueOf(totalSpendableChips));
		}

		// These quiz types return before the result popup and answer marking. They also return
		// before quizInputAnswer is cleared at the end.
		if(quiz.getType().contains("po") || quiz.getType().contains("bw") || (quiz.getType().contains("bd") && quiz.getType().contains("wrd_1"))) {
			return;
		}

		openResultPopup();
		Debug.log("selAnswer");

		// Both "|" and ":" are treated as separators, so "1|3:4" becomes the list 1, 3, 4.
		String selAnswer = quizResult.getAnswer().replace("|", ",").replace(":", ",");

		// 객관식 퀴즈 결과의 정답 버튼 표시
		if (quiz.getType().contains("sel")) {
			String[] selAns = selAnswer.split(",");

			for (SelExBtn selExBtn : selExBtnList) {
				for (String s : selAns) {
					/*
					 * "!"가 붙은 답변은 해당 번호를 제외한 버튼들을 정답으로 표시하고,
					 * 그렇지 않으면 해당 번호의 버튼을 정답으로 표시한다.
					 */
					if (quiz.getType().contains("sel")) {
						// For example, with answers "!2", every button except number 2 is marked
						// correct. With "2", only button 2 is marked.
						if (!s.contains("!")) {
							Debug.log("selAnswer: " + selExBtn.getNo());

							if (selExBtn.getNo().equals(s)) {
								selExBtn.showAnswer();
							}
						} else {
							if (!selExBtn.getNo().equals(s.substring(1))) {
								selExBtn.showAnswer();
							}
						}
					}
				}
			}
			for (SelExBtn popupExBtn : popupSelExBtnList) {
				for (String s : selAns) {
					if (quiz.getType().contains("sel")) {
						if (!s.contains("!")) {
							if (popupExBtn.getNo().equals(s)) {
								popupExBtn.showAnswer();
							}
						} else {
							if (!popupExBtn.getNo().equals(s.substring(1))) {
								popupExBtn.showAnswer();
							}
						}
					}
				}
			}
		} else if ((!quiz.getType().contains("wrd") || quiz.getType().contains("bd") || quiz.getType().contains("bt")) && quiz.getType().contains("ox")) {
			// OX퀴즈 - 정답이 "1"이면 O, 그 외에는 X를 정답으로 표시
			if (selAnswer.equals("1")) {
				oBtnBg.setBackgroundResource(R.drawable.o_correct_btn);
				oBtn.setImageResource(R.drawable.ox_o_wh);
				oCorIcon.setVisibility(View.VISIBLE);

				popupOBtnBg.setBackgroundResource(R.drawable.o_correct_btn);
				popupOBtn.setImageResource(R.drawable.ox_o_wh);
				popupOCorIcon.setVisibility(View.VISIBLE);
			} else {
				xBtnBg.setBackgroundResource(R.drawable.x_correct_btn);
				xBtn.setImageResource(R.drawable.ox_x_wh);
				xCorIcon.setVisibility(View.VISIBLE);

				popupXBtnBg.setBackgroundResource(R.drawable.x_correct_btn);
				popupXBtn.setImageResource(R.drawable.ox_x_wh);
				popupXCorIcon.setVisibility(View.VISIBLE);
			}
		}
		// The saved input is cleared so the next result does not reuse it.
		quizInputAnswer = "";
	}

	@Override
	public void processBL(SegioMessage msg) {
		bellOnOff = true;

		// opt: 제목:...:타임코드:제한시간;...
		String opt = msg.getOpt();
		// opt needs at least five colon fields. Field 0 is the encoded title, 3 is the time code
		// and 4 is the limit. For "T:a:b:30:10;x", the time code is "30" and the limit is "10".
		String[] splitOpt = opt.split(":");
		BLQuizTitle = Define.gtDec(Define.newMacDec(splitOpt[0]));
		BLQuizTimeCode = splitOpt[3];
		String timeOut = splitOpt[4];
		BLQuizLimit = timeOut.split(";")[0];

		Debug.log("BLQuizTimeCode: " + BLQuizTimeCode + "BLQuizLimit: " + BLQuizLimit);

		bellNum = msg.get(0);

		eventDetailExplain.setVisibility(View.GONE);
		hidePopup();

		nextQuiz();
		quizNo.setText("P.");
		popupQuizNo.setText("P.");

		questionText.setText(BLQuizTitle);
		popupQuestionText.setText(BLQuizTitle);

		// The normal quiz timer is stopped and hidden, because this quiz ends on BO and not on a
		// countdown.
		stopTimer();
		timerText.setVisibility(View.INVISIBLE);
		timerText.setBackgroundColor(Color.parseColor("#ffffff"));

		popupTimerText.setVisibility(View.INVISIBLE);

		pointText.setText("0");

		initPhotoQuizLayout();
	}

	@Override
	public void processBO() {
		if(bellOnOff) {
			timerText.setVisibility(View.VISIBLE);
			popupTimerText.setVisibility(View.VISIBLE);
			timerText.setText("TIME OVER");
			popupTimerText.setText("00:00");
			timerText.setTextColor(Color.parseColor("#111111"));

			// A horizontal gradient over the first 300 px of the text. CLAMP keeps the end colour
			// beyond that point.
			LinearGradient linearGradient = new LinearGradient(0f, 0f, 300f, 0f, new int[]{ContextCompat.getColor(activity, R.color.start), ContextCompat.getColor(activity, R.color.end)}, new float[]{0f, 1f}, Shader.TileMode.CLAMP);
			timerText.getPaint().setShader(linearGradient);
		}

		// Cleared in every case, so a second BO without a new BL shows nothing.
		bellOnOff = false;
	}

	@Override
	public void processPE(SegioMessage message) {
		try {
			String opt = message.getOpt();
			if (opt == null) return;

			// 오류 코드에 따른 안내 메시지
			switch (opt.split(":")[0]) {
				case "NoUpnt":
					toast(getString(R.string.not_enough_heart));
					break;
				case "Not4Gu":
					toast(getString(R.string.not_service_guest));
					break;
				case "XcdChp":
					toast(getString(R.string.over_maximum_heart));
					break;
				default:
					toast(getString(R.string.load_heart_fail));
			}
		} catch (Exception e) {
			Debug.err(e);
		}
	}

	private void openResultPopup() {
		String result = quizResult.getType();
		Debug.log("OPEN RESULT POPUP");

		// The wrd_2 and bt types always show the correct style, whatever the result type is.
		if (result.equals("co") || quiz.getType().contains("wrd_2") || quiz.getType().contains("bt")) {
			// 정답
			resultIcon.setImageResource(R.drawable.correct_img);
			resultScoreArea.setBackgroundResource(R.drawable.play_correct);
		} else {// 오답
			resultIcon.setImageResource(R.drawable.wrong_img);
			resultScoreArea.setBackgroundResource(R.drawable.play_wrong);
		}

		int point = Integer.parseInt(quizResult.getPersonalPoint());
		int score = Integer.parseInt(quizResult.getPersonalScore());

		if (nowOrientation == Configuration.ORIENTATION_LANDSCAPE) {
			DisplayMetrics metrics = getResources().getDisplayMetrics();
			ViewGroup.LayoutParams params = resultIcon.getLayoutParams();
			// The height is given as 180 dp and converted to pixels. At density 2.0 that is 360
			// px.
			params.height = Math.round(180 * metrics.density);
			resultIcon.setLayoutParams(params);
		} else {
			ViewGroup.LayoutParams params = resultIcon.getLayoutParams();
			params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			resultIcon.setLayoutParams(params);
		}

		setResultPopup(result, point, score);

		// Any score flag other than "1" hides the score area and switches to the background
		// without it.
		if (!event.getScoreFlag().equals("1")) {
			resultScoreArea.setVisibility(View.GONE);
			popupBg.setImageResource(R.drawable.play_popup_bg_2);
		} else {
			resultScoreArea.setVisibility(View.VISIBLE);
			popupBg.setImageResource(R.drawable.play_popup_bg);
		}

	}

	@Override
	public void resetQuizTimeout(int start_time) {
		resetQuestionTime(start_time);
	}

	@Override
	public void processReset(String type) {
		if(waitingPopup.getVisibility() == View.VISIBLE) {
			waitingPopup.setVisibility(View.GONE);
			subAdTimer.cancel();
		}

		// Only QZRUN and POINT are handled. Other reset types just close the waiting popup.
		switch (type) {
			case "QZRUN":
				initCard(false);
				toast(getString(R.string.reset_qzrun));
				addMent(getString(R.string.reset_qzrun));
				break;
			case "POINT":
				// Chips and score are reloaded from the channel values, not from the last quiz
				// result.
				totalSpendableChips = Integer.parseInt(event.getSpendableChipFromCh());
				String myTotalScore = event.getMyScoreFromCh();
				int totalScoreInt = Integer.parseInt(myTotalScore);
				DecimalFormat formatter = new DecimalFormat("###,###");
				myTotalScore = formatter.format(totalScoreInt);

				scoreText.setText(myTotalScore);
				landscapeScoreText.setText(myTotalScore);

				heartText.setText(String.valueOf(totalSpendableChips));
				Debug.log("HEART: " + totalSpendableChips);
				landscapeHeartCnt.setText(String.valueOf(totalSpendableChips));
				break;
		}


	}

	@Override
	public void processTM(SegioMessage message) {
		String smsg = message.get(0);
		if (smsg.equals("END")) {
			Debug.log("TM;END;");
		} else {
			// The first colon field of item 0 is the team number.
			String[] regiData = message.get(0).split(":");
			String tNo = regiData[0];

			regiData = message.get(1).split(":");
			if (regiData.length > 1) {

				for (int i = 0; i < event.getTeamList().size(); i++) {
					if(((Team) event.getTeamList().get(i)).getNo().equals(tNo)) {
						Team t = (Team) event.getTeamList().get(i);

						// A second field of "=" marks the team as password-protected. This code
						// only ever sets the flag to true.
						if (regiData[1].equals("=")) {
							t.setIsPassword(true);
						}
					}
				}

			}
		}
	}

	@Override
	public void processTMOK(String teamName) {
		if (event.getType().equals("team_quiz")) {
			showTeamList(teamName);
		}
	}

	@Override
	public void processTMERR(SegioMessage msg) {
		eventFinish();
	}

	@Override
	public void processC(SegioMessage msg) {
		// One try covers the whole message. A parse failure in the heart part therefore also skips
		// the prize popup and the bonus toast.
		try {
			// 형식: 보너스,충전하트/보유하트,보상종류/...

			String charge = msg.get(0).split(",")[1];

			if(charge != null && !charge.isEmpty()) {
				// Field 1 is "charged/held". Both parts must be present or the split throws.
				String chargeHeart = charge.split("/")[0];
				String spoHeart = charge.split("/")[1];


				// 충전된 하트가 있으면 하트 아이콘 스케일 애니메이션 처리
				if (!chargeHeart.isEmpty() && (Integer.valueOf(chargeHeart) > 0)) {
					Animation anim = AnimationUtils.loadAnimation(activity, R.anim.play_icon_scale);
					heartText.startAnimation(anim);
					landscapeHeart.startAnimation(anim);
				}

				if (!spoHeart.isEmpty()) {

					totalSpendableChips = Integer.valueOf(spoHeart);
					heartText.setText(spoHeart);
					landscapeHeartCnt.setText(spoHeart);

					// The heart popup opens only when the message has more than three comma
					// fields.
					if (msg.get(0).split(",").length > 3) {
						totalHeartText.setText(getString(R.string.play_heart_text, spoHeart));
						myHeartText.setText(getString(R.string.play_my_heart, chargeHeart));

						// The bonus is held minus charged. For example, 15 held and 10 charged
						// gives a bonus of 5. A bonus of 0 hides the bonus views and centres the
						// text.
						int bonusHeart = Integer.valueOf(spoHeart) - Integer.valueOf(chargeHeart);
						if(bonusHeart == 0) {
							bonusHeartText.setVisibility(View.GONE);
							heartPlusBtn.setVisibility(View.GONE);
							myHeartText.setGravity(Gravity.CENTER);
						} else {
							bonusHeartText.setVisibility(View.VISIBLE);
							heartPlusBtn.setVisibility(View.VISIBLE);
							myHeartText.setGravity(Gravity.END);
							bonusHeartText.setText(getString(R.string.play_bonus_heart, bonusHeart));
						}
						heartPopup.setVisibility(View.VISIBLE);
					}


				}

			}

			// 경품 당첨 팝업 처리
			if(event.isDrawOpen()) {
				// Field 2 is the reward. Messages with two fields or fewer have none.
				if (msg.get(0).split(",").length > 2) { //none 상황 배제.
					final String reward = msg.get(0).split(",")[2];
					if (reward != null && !reward.isEmpty()) {
						String rewardType = reward.split("/")[0];

						// RD and U show the same random-prize text. TH shows the rank-prize text,
						// and other types show nothing.
						if ((rewardType != null) && (rewardType.equals("RD"))) {
							openPrizePopup(getString(R.string.prize_get_random));
						} else if ((rewardType != null) && (rewardType.equals("TH"))) {
							openPrizePopup(getString(R.string.prize_get_rank));
						}
						else if ((rewardType != null) && (rewardType.equals("U"))) {
							openPrizePopup(getString(R.string.prize_get_random));
						}
					}
				}
			}


			String bonus = msg.get(0).split(",")[0];
			if (bonus != null && !bonus.isEmpty()) {
				// Field 0 is "x/score". Only the part after the slash is shown.
				String bonusScore = bonus.split("/")[1];

				toast(getString(R.string.bonus_get, String.valueOf(bonusScore)));
			}

		} catch (Exception e) {
			Debug.err(e);
		}
	}
}
