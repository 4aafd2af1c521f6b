/*
 * Runs an admin session for one event over a socket. doInBackground sets the host, connects, sends
 * an STA login with the app session and event id, then reads messages. process handles control
 * headers as they are read: the TLS upgrade, settings acks, the relay handoff and shutdown. It
 * passes every other header to publishProgress. updateUI sends display headers to the admin
 * listener or the app, and updates quiz, team-rank and prize state that it shares with the app.
 */
package melvivio.stime.module.core;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import javax.net.ssl.SSLSocket;

import melvivio.stime.module.BaseApp;
import melvivio.stime.module.R;
import melvivio.stime.module.core.exception.STimeAdminClosedException;
import melvivio.stime.module.event.listener.IAdminListener;
import melvivio.stime.module.event.object.AnswerIn;
import melvivio.stime.module.event.object.PrizeUser;
import melvivio.stime.module.event.object.Quiz;
import melvivio.stime.module.event.object.QuizExt;
import melvivio.stime.module.event.object.ServerChannel;
import melvivio.stime.module.event.object.Team;
import melvivio.stime.module.event.object.User;
import melvivio.stime.module.object.SegioMessage;
import melvivio.stime.module.util.Debug;
import melvivio.stime.module.util.SSL;

public class STimeAdminCore extends BaseCore {
	
	private BaseApp app;
	private String host;
	private int port;
	private String eventID;
	
	public STimeAdminCore(BaseApp app, String host, String port, String eventID) {
		this.app = app;
		this.host = host;
		// A non-numeric port throws NumberFormatException here, so the object is never built.
		this.port = Integer.parseInt(port);
		this.eventID = eventID;
	}

	/**
	 * Filled by QZ rows in updateUI and handed to the app on QZ END; nothing here clears it, so
	 * rows from a later listing are added after earlier ones.
	 */
	private ArrayList<QuizExt> quizList = new ArrayList<QuizExt>();
	// Sorts teams by score, highest first
	private Comparator<Team> teamComparator = new Comparator<Team>() {
		public int compare(Team item, Team another) {
			// The arguments are swapped to sort highest first: for scores 5 and 9, compare(9, 5)
			// is positive, so 9 sorts first.
			return Integer.compare(another.getScore(), item.getScore());
		}
	};

	@Override
	protected SegioMessage doInBackground(String... params) {
		try {
			setHost(host, port, app.getIsSSL());

			if(connect()) {
				// Fields are separated by semicolons and the frame ends with tab and colon, like
				// the SSL3 reply.
				write(String.format("STA;%s;%s;\t:",
						app.getGSession(), eventID));
				readMessage();
			}
		} catch(STimeAdminClosedException e) {
			Debug.log("SA_CLOSED");
		} catch(Exception e) {
			Debug.err(e);
		}

		return null;
	}

	@Override
	protected void process(SegioMessage msg) throws Exception {
		String h = msg.getHeader();

		// Every incoming header except N and #N is logged.
		if(!h.matches("N|#N")) {
			Debug.err("SA_RECV << "+msg.getRawMsg());
		}

		if(h.equals("SSL3")) {
			if(msg.get(0).equals("try")) {
				// The acceptance goes out on the plain socket before the socket is wrapped, so the
				// peer knows to start the handshake.
				write("SSL3;on;\t:");
				socket = SSL.createTLSSocket(socket, null, -1);
				try {
					((SSLSocket)socket).startHandshake();
				} catch(Exception e) {
					Debug.err(e);
					quit();
					// After a failed handshake the socket is closed and the error is rethrown,
					// which ends the session in doInBackground.
					throw e;
				}
				// The old streams wrap the plain socket, so they are rebuilt; without this, reads
				// and writes would bypass TLS.
				dis = new DataInputStream(socket.getInputStream());
				dos = new DataOutputStream(socket.getOutputStream());
			}
		} else if(h.equals("SETOK")) {
			if(msg.get(0).equals("URLGET")) {
				write("LS");
				write("SET;AUTO;RUN:1");
			} else if(msg.get(0).equals("AUTO")) {
				// The second field is expected as "RUN:1", giving o0 "RUN" and o1 "1"; a value
				// without a colon throws.
				String o0 = msg.get(1).split(":")[0];
				String o1 = msg.get(1).split(":")[1];
				if(o0.equals("RUN")) {
					IAdminListener l = app.getAdminListener();
					if(l != null)
						l.setAutoPause(o1);
				}
			}
		} else if(h.equals("OPENOK")) {
			// Acts only when a quiz game exists: this admin session stops and the app is asked to
			// relay a client to the same event.
			if(app.getQuizGame() != null) {
				app.stopStimeAdmin();
				app.requestStimeClientRelay(eventID);
			}
		} else if(h.matches("SCERR|CHKILLOK")) {
			IAdminListener l = app.getAdminListener();
			if(l != null) {
				l.chkillOK();
			}
			
			// The socket is closed before the throw, so the read loop cannot go on after a kill or
			// an error.
			quit();
			throw new STimeAdminClosedException();
		} else {
			publishProgress(msg);
		}
	}

	@Override
	protected void updateUI(SegioMessage msg) throws Exception {
		String h = msg.getHeader();

		if(h.equals("CHADMINOK")) {
			app.chAdminOK(msg);
		} else if(h.equals("ONMSG") || h.equals("OFFMSG")) {
			Debug.log("asddddddddf");
		} else if(h.equals("CHANNEL")) {
			IAdminListener l = app.getAdminListener();
			if(l != null)
				l.setChannel(new ServerChannel(msg));
		} else if(h.equals("CHOPT")) {
			IAdminListener l = app.getAdminListener();
			if(l != null)
				l.setChOpt(msg);
		} else if(h.matches("SETERR")) {
			IAdminListener l = app.getAdminListener();
			if(l != null)
				l.settingError(msg);
		} else if(h.equals("MKSTIMEERR")) {
			app.hideLoadingDlg();
			app.toast(msg.getRawMsg());
		} else if(h.matches("PLAYERR")) {
			// Known error codes in the options get localized toasts; any other code shows the
			// whole message.
			if(msg.getOpt().contains("qzisrunning")) {
				app.toast(R.string.stime_admin_err_quiz_running);
			} else if(msg.getOpt().contains("noqzleft")) {
				app.toast(R.string.stime_admin_err_end_of_quiz);
			} else {
				app.toast(msg.toString());
			}
		} else if(h.equals("N")) {
			IAdminListener l = app.getAdminListener();

			if(l != null) {
				l.process(msg);
			}
		} else if(h.matches("A")) {
			IAdminListener l = app.getAdminListener();

			if(l != null) {
				l.setAnswerIn(new AnswerIn(msg));
			}
		} else if(h.equals("#")) {
			if(msg.get(0).equals("MSG")) {
				IAdminListener l = app.getAdminListener();

				if(l != null) {
					l.addMent(msg.getOpt());
				}
			} else if(msg.get(0).equals("QZ")) {

				IAdminListener l = app.getAdminListener();
				// Field 1 is expected as "3/10"; the quiz number "3" before the slash selects each
				// matching quiz in quizList. Without a slash or a listener the message is ignored.
				if(l == null || !msg.get(1).contains("/")) {
				} else {
					String qzNo = msg.get(1).split("/")[0];
					for(QuizExt _q : quizList) {
						if(_q.getNo().equals(qzNo)) {
							l.setQuiz(_q);
							app.setPlayingQuiz(_q);
							Debug.log("QUIZ1: "+_q.toString());
						}
					}
				}
			}
		} else if(h.equals("QZ")) {
			// A non-END row adds a quiz. END with a third field of "0" changes nothing. Otherwise
			// the list goes to the app and the first PLAYING or READY quiz is selected.
			if(msg.get(0).equals("END") && !msg.get(2).equals("0")) {
				app.setQuizList(quizList);

				IAdminListener l = app.getAdminListener();

				if(l != null) {
					for(Quiz q : quizList) {
						if(q.getStat() == Quiz.QUIZ_STAT.PLAYING ||
								q.getStat() == Quiz.QUIZ_STAT.READY) {
							l.setQuiz((QuizExt)q);
							app.setPlayingQuiz((QuizExt)q);
							Debug.log("QUIZ2: "+q.toString());
							break;
						}
					}
				}
			} else if(!msg.get(0).equals("END")) {
				quizList.add(new QuizExt(msg));
			}
		} else if(h.equals("QZTIMEOUT")) {
			// "3/10" yields quiz number "3".
			String qzNo = msg.get(0).split("/")[0];

			IAdminListener l = app.getAdminListener();

			if(l != null) {
				l.setQuizTimeOut(qzNo, msg.get(1));
			}
		} else if(h.equals("KND")) {
			IAdminListener l = app.getAdminListener();

			if(l != null) {
				l.processShare(msg);
			}
		} else if(h.equals("RK")) {
			if(msg.get(0).equals("TSCR")) {
				processTSCR(msg);
			} else if(msg.get(0).equals("SCR")) {
				processRKSCR(msg);
			}
		} else if(h.equals("MRKOK")) {
			IAdminListener l = app.getAdminListener();
			if(l != null)
				l.markOk(msg);
		} else if(h.equals("QZENDOK")) {
			IAdminListener l = app.getAdminListener();
			if(l != null)
				l.quizEndOk(R.string.quiz_waiting, msg.get(0));
		} else if(h.equals("WIN")) {
			processWIN(msg);
		} else if(h.equals("BYEOK")) {
			IAdminListener l = app.getAdminListener();
			if(l != null) {
				l.bye();
			}
		}
	}

	private void processRKSCR(SegioMessage msg) {
		// Takes the part after the first colon of field 1 and, if present, the part before the
		// slash; only "-1" is handled.
		String field = msg.get(1).split(":")[1];
		String no = field.contains("/") ? field.split("/")[0] : field;

		if(no.equals("-1")) {
			String prevOpt = msg.getOpt();
			// The options are cut at their last semicolon and split, and the first entry is
			// skipped; "h;a;b;" gives users a and b. An entry that fails to parse is logged and
			// skipped.
			String[] users = prevOpt.substring(0, prevOpt.lastIndexOf(";")).split(";");

			ArrayList<User> list = new ArrayList<User>();

			for(int i = 1; i < users.length; i++) {
				try {
					list.add(new User(users[i]));
				} catch (Exception e) {
					Debug.err(e);
					continue;
				}
			}

			IAdminListener l = app.getAdminListener();
			if(l != null)
				l.updatePersonalRank(list);
		}
	}

	private void processTSCR(SegioMessage msg) {
		String opt = msg.getOpt();

		String[] splOpt = opt.split(";");

		// With fewer than two records, no team or rank is updated.
		if(splOpt.length < 2)
			return;

		Team team = null;
		for(String rec : splOpt) {
			// A record such as "2:40/55:x:7/9:1/4" gives team 2, point 40, score 55, responses 7,
			// drops 1 and members 4. A record number that matches no team is ignored, and a
			// non-numeric score throws.
			String spl[] = rec.split(":");
			String no = spl[0];
			String point = spl[1].split("/")[0];
			String maxScore = spl[1].split("/")[1];
			String resp = spl[3].split("/")[0];
			String drop = spl[4].split("/")[0];
			String users = spl[4].split("/")[1];

			team = null;
			for(int j = 0; j < app.getEvent().getTeamList().size(); j ++) {
				Team candidate = app.getEvent().getTeamList().get(j);
				if(candidate.getNo().equals(no)) {
					team = candidate;
					break;
				}
			}

			if(team != null) {
				team.setMemberCount(users);
				team.setResponseCount(resp);
				team.setDropCount(drop);
				team.setScore(Integer.parseInt(maxScore));
				team.setPoint(point);
			}
		}

		// With scores 90, 80, 80 and 70 the ranks come out 1, 2, 2 and 4: rank i + 1 is skipped
		// past the tie.
		int secCnt = 1, prevScore = -1;

		Collections.sort(app.getEvent().getTeamList(), teamComparator);

		// Teams with equal scores share the rank of the first of them
		for(int i = 0; i < app.getEvent().getTeamList().size(); i++) {
			if(prevScore == app.getEvent().getTeamList().get(i).getScore()) {
				app.getEvent().getTeamList().get(i).setRank(secCnt);
			} else {
				app.getEvent().getTeamList().get(i).setRank(i + 1);
				secCnt = app.getEvent().getTeamList().get(i).getRank();
			}
			prevScore = app.getEvent().getTeamList().get(i).getScore();
		}

		IAdminListener l = app.getAdminListener();

		if(l != null)
			l.updateTeamRank();
	}

	private void processWIN(SegioMessage msg) {
		try {
			// If PrizeUser cannot be built from the message, the error is logged and the list and
			// listener stay unchanged.
			app.getEvent().getPrizeUserList().add(new PrizeUser(msg));

			IAdminListener l = app.getAdminListener();
			if(l != null) {
				l.refreshPrizeUserList();
			}
		} catch(Exception e) {
			Debug.err(e);
		}
	}
	
	@Override
	public void write(String msg) throws Exception {
		// Every outgoing frame is logged before it is sent.
		Debug.err("SA_SEND >> " + msg);
		super.write(msg);
	}

	@Override
	public void quit() throws Exception {
		Debug.err("SA_QUIT");
		// The socket is closed only if it is still open, so quit can run again after SCERR,
		// CHKILLOK or a failed handshake.
		if(socket != null && !socket.isClosed())
			socket.close();
	}
}
