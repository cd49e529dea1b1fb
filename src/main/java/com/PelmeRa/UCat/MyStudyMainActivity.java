/*
 * Shows the signed-in learner's list of scheduled tests and routes a tapped test item to the
 * matching test, review or report screen. onCreate queues a download on the main-thread handlers,
 * and a background thread fetches the schedule XML, parses it into the shared
 * Variable.testInfoItems list and posts back to bind the list adapter. onClick reads the tapped
 * row's "group/item" tag and picks a branch from the item's goods code, checking completion of
 * earlier items and server-time windows before launching a child activity. All UI work goes
 * through the Handler fields, and finishActivity clears their queues and sets IS_ALIVE to false so
 * that late background results show nothing after the screen closes.
 */
package com.PelmeRa.UCat;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.PelmeRa.UCat.thread.Thread_TimeCheck;
import com.PelmeRa.UCat.values.Variable;
import com.PelmeRa.UCat.values.stScreenItemInfo;
import com.PelmeRa.UCat.values.stTestInfo;
import com.PelmeRa.UCat.values.stTestItemInfo;
import com.PelmeRa.UCat.views.BaseActivity;
import com.calvaria.sisa.com.util.AlertdialogStyle;
import com.calvaria.sisa.com.util.modGlobal;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class MyStudyMainActivity extends BaseActivity implements OnClickListener {
	private TextView textTitle;

	private ImageButton btnBackHome;
	private ImageButton btnHome;
	private ImageButton btnNotice;
	private ImageButton btnQna;

	private ListView listTestItem;

	private ProgressDialog progressDialog;
	private AlertDialog alertDialog;
	/**
	 * Custom dialog used by showOnlyInfoDialog; it is kept in a field so that its OK listener can
	 * dismiss it.
	 */
	private AlertdialogStyle style;
	/**
	 * Intent extra key under which startSOSActivity passes the tapped item's goods code to
	 * ActivityETSSos.
	 */
	public static final String INTENT_STUDY_MODE = "study_mode";
	/**
	 * Static flag set true in initVariable and false in finishActivity or on a back press in the
	 * progress dialog; the download thread and the start methods check it before posting an alert,
	 * so nothing is shown once the screen is closing.
	 */
	public static boolean IS_ALIVE;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_study_layout);
		// initControl runs before initVariable, so a failure while wiring views (for example a
		// missing screen item) jumps to the catch, which shows alert14 instead of starting the
		// download.
		System.gc();

		try {
			initControl();
			initVariable();

			hDownloadTestInfo.sendEmptyMessage(0);
		} catch (Exception e) {
			Message msg = new Message();
			msg.obj = getString(R.string.alert14);
			hShowAlertDialog.sendMessage(msg);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A child that reports RESULT_FAIL closes this screen too and passes the same code upward;
		// any other result re-downloads the list so item states reflect the test just taken.
		if (requestCode == Variable.REQUEST_RESULT) {
			if (resultCode == Variable.RESULT_FAIL) {
				finishActivity();
				setResult(Variable.RESULT_FAIL);
				finish();
			} else {
				hDownloadTestInfo.sendEmptyMessage(0);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		setResult(Variable.RESULT_OK);
		finishActivity();
		finish();
	}

	@Override
	public void onClick(View v) {
		// Row views carry a tag of the form "group/item", for example "2/0" selects the first item
		// of the third schedule group; both indexes are stored in Variable so the launched
		// activities can read the chosen item.
		String[] tag = v.getTag().toString().split("/");
		Variable.nTestIndex = Integer.parseInt(tag[0]);
		Variable.nTestItemIndex = Integer.parseInt(tag[1]);

		// Both the show and the close progress messages are only queued here, so they run on the
		// main thread in that order after onClick returns.
		hShowProgressDialog.sendEmptyMessage(0);

		// The goods code arrives from the server as text and picks the branch below; a code with
		// no matching case launches nothing.
		int testCode = Integer.parseInt(Variable.testInfoItems.get(Variable.nTestIndex).items.get(Variable.nTestItemIndex).goodsCode);

		switch (testCode) {

			case 21 : // CAT

				// 시험 응시 전
				if (!Variable.testInfoItems.get(Variable.nTestIndex).items.get(Variable.nTestItemIndex).state.equals("0003")) {
					// Passing true makes the check include the schedule's date and time window; an
					// empty result means the test may start.
					String resultCheck = checkTestAvailable(Variable.nTestIndex, Variable.nTestItemIndex, true);
					if (resultCheck.equals("")) {
						startCATActivity();
					} else {
						showOnlyInfoDialog(resultCheck);
					}
				} else { // 시험 응시 후
					// State "0003" on the item sends the user to the report screen for that item's
					// applyExamId instead of a new attempt.
					Intent intent = new Intent(MyStudyMainActivity.this,
							ActivityReport.class);
					intent.putExtra("applyid", Variable.testInfoItems.get(Variable.nTestIndex).items.get(Variable.nTestItemIndex).applyExamId);
					startActivityForResult(intent, Variable.REQUEST_RESULT);
				}
				break;

			case 25 : // CBT
			case 26 :
			case 35 :
			case 36 :
			case 37 :
			case 39 :
			case 40 :

				if (!Variable.testInfoItems.get(Variable.nTestIndex).items.get(Variable.nTestItemIndex).state.equals("0003")) {
					String resultCheck = checkTestAvailable(Variable.nTestIndex, Variable.nTestItemIndex, true);
					if (resultCheck.equals("")) {
						startCBTActivity();
					} else {
						showOnlyInfoDialog(resultCheck);
					}
				} else {
					Intent intent = new Intent(
							MyStudyMainActivity.this,
							ActivityReport.class);

					intent.putExtra("applyid", Variable.testInfoItems
							.get(Variable.nTestIndex).items
							.get(Variable.nTestItemIndex).applyExamId);

					startActivityForResult(intent, Variable.REQUEST_RESULT);
				}
				break;

			case 6 : {
				// Passing false skips the time window and checks only the item's restrict flag and
				// that the schedule's start date has been reached.
				String resultCheck = checkTestAvailable(Variable.nTestIndex, Variable.nTestItemIndex, false);
				if (resultCheck.equals("")) {
					// Code 6 also requires the first item of the previous schedule group to have
					// state "0003", otherwise alert55 is shown.
					if (Variable.testInfoItems.get(Variable.nTestIndex - 1).items.get(0).state.equals("0003")) {
						startSOSActivity(testCode);
					} else {
						showOnlyInfoDialog(getString(R.string.alert55));
					}
				} else {
					showOnlyInfoDialog(resultCheck);
				}

				break;
			}

			case 7 : {
				String resultCheck = checkTestAvailable(Variable.nTestIndex, Variable.nTestItemIndex, false);
				if (resultCheck.equals("")) {
					// Inside a group the item just before this one must have state "0003"; for the
					// first item of a group the check moves to the previous group.
					if (Variable.nTestItemIndex > 0) {
						if (Variable.testInfoItems.get(Variable.nTestIndex).items.get(Variable.nTestItemIndex - 1).state.equals("0003")) {
							startSOSActivity(testCode);
						} else {
							showOnlyInfoDialog(getString(R.string.alert56));
						}
					} else {
						// 이전 일정에서 선행 항목(코드 6) 검색
						int previousItem = -1;
						// Takes the first code 6 item of the previous group; if that group has
						// none, neither a screen nor a dialog follows.
						for (int j = 0;
						     j < Variable.testInfoItems.get(Variable.nTestIndex - 1).items.size();
						     j++) {
							int goodsCode = Integer.parseInt(Variable.testInfoItems.get(Variable.nTestIndex - 1).items.get(j).goodsCode);
							if (goodsCode == 6) {
								previousItem = j;
								break;
							}
						}

						if (previousItem > -1) {
							if (Variable.testInfoItems.get(Variable.nTestIndex - 1).items.get(previousItem).state.equals("0003")) {
								startSOSActivity(testCode);
							} else {
								showOnlyInfoDialog(getString(R.string.alert56));
							}
						}
					}
				} else {
					showOnlyInfoDialog(resultCheck);
				}

				break;
			}

			case 8 : {
				String resultCheck = checkTestAvailable(Variable.nTestIndex, Variable.nTestItemIndex, false);
				if (resultCheck.equals("")) {
					// Same ordering rule as code 7, except that the first item of a group depends
					// on the previous group's first code 7 item and the message is alert57.
					if (Variable.nTestItemIndex > 0) {
						if (Variable.testInfoItems.get(Variable.nTestIndex).items.get(Variable.nTestItemIndex - 1).state.equals("0003")) {
							startSOSActivity(testCode);
						} else {
							showOnlyInfoDialog(getString(R.string.alert57));
						}
					} else {
						// 이전 일정에서 선행 항목(코드 7) 검색
						int previousItem = -1;
						for (int j = 0;
						     j < Variable.testInfoItems.get(Variable.nTestIndex - 1).items.size();
						     j++) {
							int goodsCode = Integer.parseInt(Variable.testInfoItems.get(Variable.nTestIndex - 1).items.get(j).goodsCode);
							if (goodsCode == 7) {
								previousItem = j;
								break;
							}
						}

						if (previousItem > -1) {
							if (Variable.testInfoItems.get(Variable.nTestIndex - 1).items.get(previousItem).state.equals("0003")) {
								startSOSActivity(testCode);
							} else {
								showOnlyInfoDialog(getString(R.string.alert57));
							}
						}
					}
				} else {
					showOnlyInfoDialog(resultCheck);
				}

				break;
			}

			case 10 : {
				String resultCheck = checkTestAvailable(Variable.nTestIndex, Variable.nTestItemIndex, false);
				if (resultCheck.equals("")) {
					if (Variable.nTestItemIndex > 0) {
						// Only an immediately preceding item that is also code 10 has to be at
						// state "0003"; after any other code, or as a group's first item, the
						// screen starts at once.
						if (Integer.parseInt(Variable.testInfoItems.get(Variable.nTestIndex).items.get(Variable.nTestItemIndex - 1).goodsCode) == 10) {
							if (Variable.testInfoItems.get(
									Variable.nTestIndex).items
									.get(Variable.nTestItemIndex - 1).state
									.equals("0003")) {
								startSOSActivity(testCode);
							} else {
								showOnlyInfoDialog("이전 "
										+ Variable.testInfoItems
										.get(Variable.nTestIndex).items
										.get(Variable.nTestItemIndex - 1).testName
										+ "을 완료하신 후 "
										+ Variable.testInfoItems
										.get(Variable.nTestIndex).items
										.get(Variable.nTestItemIndex).testName
										+ "이 가능합니다.");
							}
						} else {
							startSOSActivity(testCode);
						}
					} else {
						startSOSActivity(testCode);
					}
				} else {
					showOnlyInfoDialog(resultCheck);
				}

				break;
			}

			case 29 : // 오프라인 지필시험 대체 항목
			case 30 :
			case 33 :
			case 34 :

				// These items are never started here; before state "0003" only a notice is shown,
				// afterwards the report opens with an extra memberid built from the user URL and
				// login ID.
				if (!Variable.testInfoItems.get(Variable.nTestIndex).items.get(Variable.nTestItemIndex).state.equals("0003")) {
					showOnlyInfoDialog("오프라인 지필시험으로 대체합니다.");
				} else {
					Intent intent = new Intent(
							MyStudyMainActivity.this,
							ActivityReport.class);
					intent.putExtra("memberid", Variable.userInfo.userUrl + Variable.loginInfo.ID);
					intent.putExtra("applyid", Variable.testInfoItems
							.get(Variable.nTestIndex).items
							.get(Variable.nTestItemIndex).applyExamId);

					startActivityForResult(intent, Variable.REQUEST_RESULT);
				}
				break;

			case 9 : {
				// 앞선 시험 항목 중 완료된 항목 검색
				int index = -1;
				// Scans only the items before the tapped one in the same group and stops at the
				// first item of one of the listed test codes whose state is "0003".
				for (int j = 0; j < Variable.nTestItemIndex; j++) {
					int goodsCode = Integer.parseInt(Variable.testInfoItems.get(Variable.nTestIndex).items.get(j).goodsCode);

					switch (goodsCode) {
						case 21 :
						case 25 :
						case 26 :
						case 29 :
						case 30 :
						case 33 :
						case 34 :
						case 35 :
						case 36 :
						case 37 :
						case 39 :
						case 40 :
							if (Variable.testInfoItems.get(Variable.nTestIndex).items.get(j).state.equals("0003")) {
								index = j;
							}
							break;
					}

					if (index > -1) {
						break;
					}
				}

				// When no earlier listed test in the group has state "0003", alert96 is shown
				// instead of starting the screen.
				if (index > -1) {
					if (Variable.testInfoItems.get(Variable.nTestIndex).items.get(index).state.equals("0003")) {
						startSOSActivity(testCode);
					} else {
						showOnlyInfoDialog(Variable.testInfoItems.get(Variable.nTestIndex).items.get(index).testName + "를 완료하신 후 오답문제풀이가 가능합니다.");
					}
				} else {
					showOnlyInfoDialog(getString(R.string.alert96));
				}
				break;
			}
		}

		hCloseProgressDialog.sendEmptyMessage(0);
	}

	// 시험 응시가능 여부 체크
	private String checkTestAvailable(int studyGroup, int studyItem, boolean isCheckRestrict) {

		// Returns an empty string when the item may be taken and an alert message otherwise; get()
		// blocks the calling thread until the server time check finishes, and a false result or
		// any exception also yields an empty string.
		Thread_TimeCheck thread_timeCheck = new Thread_TimeCheck(this);
		thread_timeCheck.execute();

		try {
			// Only the listed login IDs skip every availability check below.
			if (thread_timeCheck.get()) {
				// 사용자 시험응시권한 체크
				if (Variable.loginInfo.ID.equals("test01") || Variable.loginInfo.ID.equals("test02") ||
						Variable.loginInfo.ID.equals("test03")) {

				} else {
					// A restricted item is refused before any date check; restrict is set while
					// parsing from the testitem attribute.
					if (Variable.testInfoItems.get(studyGroup).items.get(studyItem).restrict) {
						// 1. 응시권한 체크
						return getString(R.string.alert84);
					} else {
						// 2. CBT 응시기간 체크
						if (isCheckRestrict) {
							return checkCBTTime(studyGroup);
						} else {
							// 3. 테스트 시작일 -> 서버시간 체크
							int frDateValue = Integer.parseInt(Variable.testInfoItems.get(studyGroup).frDate.replaceAll("-", ""));
							// Overwrites the shared server time string with its first eight
							// characters after removing hyphens, so later readers of
							// Thread_TimeCheck.data see only the date part.
							Thread_TimeCheck.data = Thread_TimeCheck.data.replace("-", "");
							Thread_TimeCheck.data = Thread_TimeCheck.data.substring(0, 8);
							int dataDateValue = Integer.parseInt(Thread_TimeCheck.data);
							// Removing the hyphens turns a year-month-day date into an eight-digit
							// number that sorts in calendar order, so a start date later than the
							// server date means the schedule has not opened yet and alert110 is
							// returned.
							if (frDateValue > dataDateValue) {
								return getString(R.string.alert110);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Checks the schedule of group index against the server clock: first the whole-day range,
	 * then, when both times are present, the exact start and end moments; returns "" when open,
	 * alert85 or alert86 when closed, and "" if the time check fails or anything throws.
	 */
	private String checkCBTTime(int index) {
		Thread_TimeCheck thread_timeCheck = new Thread_TimeCheck(this);
		thread_timeCheck.execute();
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd HH:mm");

		Date frdate = null;
		Date todate = null;
		Date dateServer = null;
		try {
			if (thread_timeCheck.get()) {
				int frDate = Integer.parseInt(Variable.testInfoItems.get(index).frDate.replaceAll("-", ""));			// 응시가능기간 시작일
				int toDate = Integer.parseInt(Variable.testInfoItems.get(index).toDate.replaceAll("-", ""));			// 응시가능기간 종료일

				// Uses only the date part of the server time, with hyphens removed, for the
				// day-range comparison.
				int dataDate = Integer.parseInt(Thread_TimeCheck.data.replace("-", "").substring(0, 8));
				// Both ends are inclusive here, so the first and last days of the range both pass
				// this step.
				if (frDate > dataDate || dataDate > toDate) {
					return getString(R.string.alert85);
				} else {
					// 응시가능시간
					if (Variable.testInfoItems.get(index).frTime != null && Variable.testInfoItems.get(index).toTime != null) {
						// Joins each date with its time so that one parse gives the full opening
						// and closing moments in the yyyyMMdd HH:mm pattern.
						String frTime = Variable.testInfoItems.get(index).frDate + " " + Variable.testInfoItems.get(index).frTime;
						String toTime = Variable.testInfoItems.get(index).toDate + " " + Variable.testInfoItems.get(index).toTime;

						frdate = format.parse(frTime);
						todate = format.parse(toTime);

						dateServer = format.parse(Thread_TimeCheck.data.replace("-", ""));

						// The window is open only strictly between start and end: a server time
						// equal to either bound gives alert86.
						if (frdate.compareTo(dateServer) >= 0 || todate.compareTo(dateServer) <= 0) {
							return getString(R.string.alert86);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	private void initControl() throws Exception {
		textTitle = (TextView) findViewById(R.id.textTestTitle_main);
		if (Variable.fontTypeface != null) {
			textTitle.setTypeface(Variable.fontTypeface);
		}

		btnBackHome = (ImageButton) findViewById(R.id.btnBackHome_test);
		btnBackHome.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finishActivity();
				setResult(Variable.RESULT_OK);
				finish();
			}
		});

		btnHome = (ImageButton) findViewById(R.id.btnItemHome_test);
		btnHome.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finishActivity();
				setResult(Variable.RESULT_OK);
				finish();
			}
		});

		btnNotice = (ImageButton) findViewById(R.id.btnItemNotice_test);
		btnNotice.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startNotice();
			}
		});
		// Screen items 1 and 2 hold the notice and Q&A flags; if any of their three message flags
		// is "1", the button switches to its "new" drawable.
		stScreenItemInfo item = Variable.mainScreenInfo.screenItems.get(1);
		if ("1".equals(item.msgItem1New.trim()) || "1".equals(item.msgItem2New.trim()) || "1".equals(item.msgItem3New.trim())) {
			btnNotice.setBackgroundResource(R.drawable.selector_btn_main_item_notice_new);
		}

		btnQna = (ImageButton) findViewById(R.id.btnItemQna_test);
		btnQna.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startQna();
			}
		});
		item = Variable.mainScreenInfo.screenItems.get(2);
		if ("1".equals(item.msgItem1New.trim()) || "1".equals(item.msgItem2New.trim()) || "1".equals(item.msgItem3New.trim())) {
			btnQna.setBackgroundResource(R.drawable.selector_btn_main_item_qna_new);
		}

		listTestItem = (ListView) findViewById(R.id.listTestItem);
	}

	/**
	 * Starts with an empty shared list so the adapter and onClick never see items left by an
	 * earlier screen before the download finishes.
	 */
	private void initVariable() {
		Variable.testInfoItems = new ArrayList<stTestInfo>();
		IS_ALIVE = true;
	}

	/**
	 * Both loops share one counter, so at most ten attempts in total are made, each waiting 500 ms
	 * and then interrupting the thread, which adds up to about five seconds.
	 */
	private void startCATActivity() {
		// 실행 중인 다운로드 스레드를 최대 10회까지 중단 시도
		int count = 0;
		while (Variable.downloadTestInfoThread != null && Variable.downloadTestInfoThread.isAlive() && count <= 9) {
			count++;

			try {
				Thread.sleep(500);

				Variable.downloadTestInfoThread.interrupt();

			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		// Runs only if attempts remain after the first loop; a count still at 9 or below at the
		// end means both threads stopped in time.
		while (Variable.downloadCATDataThread != null && Variable.downloadCATDataThread.isAlive() && count <= 9) {
			count++;

			try {
				Thread.sleep(500);

				Variable.downloadCATDataThread.interrupt();

			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		// When all ten attempts are used, the progress dialog is closed and alert15 is shown
		// instead of the CAT screen.
		if (count <= 9) {
			Intent intent = new Intent(MyStudyMainActivity.this, ActivityETSCAT.class);

			startActivityForResult(intent, Variable.REQUEST_RESULT);
		} else {
			hCloseProgressDialog.sendEmptyMessage(0);

			if (IS_ALIVE) {
				Message msg = new Message();
				msg.obj = getString(R.string.alert15);
				hShowAlertDialog.sendMessage(msg);
			}
		}
	}

	/**
	 * Same shared ten-attempt stop sequence as startCATActivity, here for the CBT download thread,
	 * before opening the CBT screen.
	 */
	private void startCBTActivity() {
		// 실행 중인 다운로드 스레드를 최대 10회까지 중단 시도
		int count = 0;
		while (Variable.downloadTestInfoThread != null && Variable.downloadTestInfoThread.isAlive() && count <= 9) {
			count++;

			try {
				Thread.sleep(500);

				Variable.downloadTestInfoThread.interrupt();

			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		while (Variable.downloadCBTDataThread != null && Variable.downloadCBTDataThread.isAlive() && count <= 9) {
			count++;

			try {
				Thread.sleep(500);

				Variable.downloadCBTDataThread.interrupt();

			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		if (count <= 9) {
			Intent intent = new Intent(MyStudyMainActivity.this, ActivityETSCbt.class);

			startActivityForResult(intent, Variable.REQUEST_RESULT);
		} else {
			hCloseProgressDialog.sendEmptyMessage(0);

			if (IS_ALIVE) {
				Message msg = new Message();
				msg.obj = getString(R.string.alert15);
				hShowAlertDialog.sendMessage(msg);
			}
		}
	}

	/**
	 * Same ten-attempt stop sequence for the SOS download thread, after which the SOS screen opens
	 * with the goods code that selected this branch.
	 */
	private void startSOSActivity(int studyMode) {
		// 실행 중인 다운로드 스레드를 최대 10회까지 중단 시도
		int count = 0;
		while (Variable.downloadTestInfoThread != null && Variable.downloadTestInfoThread.isAlive() && count <= 9) {
			count++;

			try {
				Thread.sleep(500);

				Variable.downloadTestInfoThread.interrupt();

			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		while (Variable.downloadSOSDataThread != null && Variable.downloadSOSDataThread.isAlive() && count <= 9) {
			count++;

			try {
				Thread.sleep(500);

				Variable.downloadSOSDataThread.interrupt();

			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		if (count <= 9) {
			Intent intent = new Intent(MyStudyMainActivity.this, ActivityETSSos.class);
			intent.putExtra(MyStudyMainActivity.INTENT_STUDY_MODE, studyMode);
			startActivityForResult(intent, Variable.REQUEST_RESULT);
		} else {
			hCloseProgressDialog.sendEmptyMessage(0);

			if (IS_ALIVE) {
				Message msg = new Message();
				msg.obj = getString(R.string.alert15);
				hShowAlertDialog.sendMessage(msg);
			}
		}
	}

	/**
	 * Runs on the main thread from hDownloadTestInfo; it checks book confirmation and the network,
	 * then starts a background thread that replaces Variable.testInfoItems and posts hShowTestInfo
	 * on success or an alert on failure.
	 */
	private void downloadTestInfo() {
		try {
			// exception for only error
			String exception = checkCertification();
			Message msg = new Message();
			if (exception.equals("")) {
		
				ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

				if (modGlobal.isAvailableNetwork(manager)) {
					hShowProgressDialog.sendEmptyMessage(0);

					// Stored in Variable so the start methods and finishActivity can interrupt a
					// download that is still running.
					Variable.downloadTestInfoThread = new Thread(new Runnable() {
						String isOK = null;
						String errmsg = null;

						@Override
						public void run() {
							// Clears the current list first; the parser then assigns a fresh list,
							// so the adapter never shows a mix of old and new items.
							if (Variable.testInfoItems != null && Variable.testInfoItems.size() > 0) {
								Variable.testInfoItems.clear();
							}

							HttpURLConnection conn = null;
							try {

								String userID = Variable.loginInfo.ID;
								String member = Variable.userInfo.membersn;
								String contentGubun = Variable.userInfo.curricode;
								String courseCode = Variable.userInfo.coursecode;
								
								URL url = new URL("https://www.study-portal.example/toeic/mobile/study/classroom.asp?userid=" + URLEncoder.encode(userID, "UTF-8") + "&membersn=" + member + "&curricode=" + contentGubun + "&coursecode=" + courseCode);
								conn = (HttpURLConnection) url.openConnection();
								// Ten-second connect and read limits make a stalled server end in
								// the catch block instead of leaving the progress dialog up
								// forever.
								conn.setConnectTimeout(10000);
								conn.setReadTimeout(10000);

								InputStream is = conn.getInputStream();

								URLConnection contentConn = url.openConnection();
								contentConn.setConnectTimeout(10000);
								contentConn.setReadTimeout(10000);
								InputStream content = contentConn.getInputStream();
								StringBuffer contentBuffer = new StringBuffer();
								byte[] buff = new byte[1024 * 2];

								while (content.read(buff) > 0) {
									contentBuffer.append(new String(buff));
								}

								content.close();

								XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
								XmlPullParser parser = factory.newPullParser();
								// The XML is parsed from the first connection's stream; each
								// scheduleitem becomes one stTestInfo and each nested testitem one
								// stTestItemInfo.
								parser.setInput(is ,"utf-8");
		                		
		                		Variable.testInfoItems = new ArrayList<stTestInfo>();
		                		
		                		int parserEvent = parser.getEventType();
		                		String tag = null;
		                		stTestInfo activityInfo = null;
		                		stTestItemInfo activityItem = null;
		                		
		                		while (parserEvent != XmlPullParser.END_DOCUMENT) {
		                			switch (parserEvent) {
		                				case XmlPullParser.START_TAG :
		                					tag = parser.getName();
		                					if ("server".equals(tag)) {
		                						// The first attribute of the server element is the
		                						// success flag that is tested against "1" after
		                						// parsing.
		                						isOK = parser.getAttributeValue(0);
		                					}
		                					
		                					if ("scheduleitem".equals(tag)) {
		                						activityInfo = new stTestInfo();
		                					}
		                					
		                					if ("testitem".equals(tag)) {
		                						activityItem = new stTestItemInfo();

		                						try {
		                							// Any first attribute other than "F" marks the item
		                							// restricted; a testitem with no attributes throws,
		                							// which leaves it open.
		                							activityItem.restrict = !"F".equals(parser.getAttributeValue(0));
		                						} catch (Exception e) {
		                							activityItem.restrict = false;	// 응시가능
		                						}
		                					}
		                					break;
		                					
		                				case XmlPullParser.END_TAG :
											tag = parser.getName();
		                					if ("testitem".equals(tag)) {
		                						// An item is added to its group only on its closing
		                						// tag, and a group is added to the shared list only
		                						// on its closing tag, so unfinished elements never
		                						// enter the list.
		                						activityInfo.items.add(activityItem);
		                						activityItem = null;
		                					}
		                					
		                					if ("scheduleitem".equals(tag)) {
		                						Variable.testInfoItems.add(activityInfo);
		                						activityInfo = null;
		                					}
		                					
		                					// Resetting the tag means whitespace text between
		                					// elements is not taken as a value of the previous
		                					// element.
		                					tag = null;
		                					break;
		                					
		                				case XmlPullParser.TEXT :
		                					// Schedule fields go to the current group and item
		                					// fields to the current item; the errmsg element
		                					// records a server error message.
		                					if (tag != null) {
			                					if ("frdate".equals(tag)) {
			                						activityInfo.frDate = parser.getText();
			                					} else if ("frtime".equals(tag)) {
			                						activityInfo.frTime = parser.getText();
			                					} else if ("todate".equals(tag)) {
			                						activityInfo.toDate = parser.getText();
			                					} else if ("totime".equals(tag)) {
			                						activityInfo.toTime = parser.getText();
			                					} else if ("extend".equals(tag)) {
			                						activityInfo.extend = parser.getText();
			                					} else if ("time_check".equals(tag)) {
			                						activityInfo.timeCheck = parser.getText();
			                					} else if ("testname".equals(tag)) {
			                						activityItem.testName = parser.getText();
			                					} else if ("applyexamid".equals(tag)) {
			                						activityItem.applyExamId = parser.getText();
			                					} else if ("goodscode".equals(tag)) {
			                						activityItem.goodsCode = parser.getText();
			                					} else if ("score".equals(tag)) {
			                						activityItem.score = parser.getText();
			                					} else if ("state".equals(tag)) {
			                						activityItem.state = parser.getText();
			                					} else if ("errmsg".equals(tag)) {
			                						errmsg = parser.getText();
			                					}
		                					}
											break;
		                			}
		                			
		                			parserEvent = parser.next();
		                		}
		                		
		                		is.close();
		                		
		                		// Success needs the server flag "1" and no errmsg element;
		                		// otherwise the server's message is shown in a dialog whose OK
		                		// closes this screen.
		                		if ("1".equals(isOK) && errmsg == null) {
		                			hShowTestInfo.sendEmptyMessage(0);
		                		} else {
		                			hCloseProgressDialog.sendEmptyMessage(0);

		                			if (IS_ALIVE) {
			                			runOnUiThread(new Runnable() {
											@Override
											public void run() {
												showInfoDialog(errmsg);
											}
										});
		                			}
		                		}
							} catch (Exception e) {
								hCloseProgressDialog.sendEmptyMessage(0);

								if (IS_ALIVE) {
									Message msg = new Message();
									// Falls back to alert14 when the exception carries no message.
									msg.obj = e.getMessage() != null ? e.getMessage() : getString(R.string.alert14);
									hShowAlertDialog.sendMessage(msg);
								}
							} finally {
								// The first connection is always released, whether parsing
								// succeeded or not.
								if (conn != null) {
									conn.disconnect();
								}
							}
						}
					});
					Variable.downloadTestInfoThread.start();
		        } else {
		        	// With no usable network, no thread starts and an alert is queued; its OK
		        	// button closes the screen.
		        	msg.obj = "ネットワークにつながりにくい状態です。\nCode : 10";
		        	hShowAlertDialog.sendMessage(msg);
		        }
			} else {
				showInfoDialog(exception);
			}
        } catch (Exception e) {
        	hCloseProgressDialog.sendEmptyMessage(0);
        	
        	Message msg = new Message();
			msg.obj = getString(R.string.alert14);
			hShowAlertDialog.sendMessage(msg);
        }
	}

	/**
	 * Returns alert87 when the user's bookconfirm field is "0", which blocks the download; an
	 * empty string lets it go ahead.
	 */
	private String checkCertification() {
		if (Variable.userInfo.bookconfirm.equals("0")) {
			return getString(R.string.alert87);
		}

		return "";
	}

	/**
	 * Runs on the main thread through hShowTestInfo once parsing has filled
	 * Variable.testInfoItems; the adapter takes this activity, which is also the click listener
	 * used by onClick.
	 */
	private void showTestInfo() {
		hCloseProgressDialog.sendEmptyMessage(0);

		AdapterTestInfo adapter = new AdapterTestInfo(this);

		// listTestItem is null after finishActivity, so a result that arrives while the screen is
		// closing is ignored.
		if (listTestItem != null) {
			listTestItem.setAdapter(adapter);
		}
	}

	/**
	 * Tear-down called before every finish: it stops the list download, clears IS_ALIVE, drops
	 * queued handler messages and dismisses dialogs so nothing touches the closing window.
	 */
	private void finishActivity() {
		if (Variable.downloadTestInfoThread != null && Variable.downloadTestInfoThread.isAlive()) {
			Variable.downloadTestInfoThread.interrupt();
		}

		IS_ALIVE = false;
		// Each handler is only ever sent message code 0, so removing code 0 clears every pending
		// UI action.
		hCloseAlertDialog.removeMessages(0);
		hCloseProgressDialog.removeMessages(0);
		hDownloadTestInfo.removeMessages(0);
		hShowAlertDialog.removeMessages(0);
		hShowProgressDialog.removeMessages(0);
		hShowTestInfo.removeMessages(0);

		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		progressDialog = null;

		if (alertDialog != null && alertDialog.isShowing()) {
			alertDialog.dismiss();
		}
		alertDialog = null;

		textTitle = null;

		btnBackHome = null;
		btnHome = null;
		btnNotice = null;
		btnQna = null;

		listTestItem = null;
	}

	/**
	 * Opens the notice screen and closes this one with RESULT_MOVE, so the caller is told the user
	 * moved on rather than went back.
	 */
	private void startNotice() {
		Intent intent = new Intent(MyStudyMainActivity.this, NoticeActivity.class);
		startActivityForResult(intent, Variable.REQUEST_RESULT);

		finishActivity();
		setResult(Variable.RESULT_MOVE);
		finish();
	}

	/**
	 * Same as startNotice, but for the Q&A screen.
	 */
	private void startQna() {
		Intent intent = new Intent(MyStudyMainActivity.this, QnaActivity.class);
		startActivityForResult(intent, Variable.REQUEST_RESULT);

		finishActivity();
		setResult(Variable.RESULT_MOVE);
		finish();
	}
	
	private void showProgressDialog() {
		progressDialog = new ProgressDialog(MyStudyMainActivity.this);
		progressDialog.setCancelable(false);
		progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(getString(R.string.alert52));

		// The dialog cannot be cancelled, so a back key release is handled here and closes the
		// whole screen with RESULT_OK; returning false leaves the event for other handlers.
		progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (event.getAction() == KeyEvent.ACTION_UP) {
						IS_ALIVE = false;
						finishActivity();
						setResult(Variable.RESULT_OK);
						finish();
					}
				}
				return false;
			}
		});

		progressDialog.show();
	}

	private void closeProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Error alert reached through hShowAlertDialog; its only button closes the activity, so each
	 * alert shown this way ends the screen.
	 */
	private void showAlertDialog(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(MyStudyMainActivity.this);
		alertDialog = builder.create();
		alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alertDialog.setMessage(msg);
		alertDialog.setCancelable(false);
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {			
			public void onClick(DialogInterface dialog, int which) {
				finishActivity();
				finish();
			}
		});
		
		alertDialog.show();
	}

	private void showInfoDialog(String info) {
		showInfoDialog(info, Variable.RESULT_OK);
	}

	/**
	 * Sets the result before showing, so whatever path later calls finish returns _result to the
	 * caller; the OK button closes the screen.
	 */
	private void showInfoDialog(String info, int _result) {
		setResult(_result);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(MyStudyMainActivity.this).setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
	                @Override
	                public void onClick(DialogInterface dialog, int which) {
	                	finishActivity();
	        			finish();
	                }
		});
		
		alertDialog = builder.create();
		alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alertDialog.setCancelable(false);
		alertDialog.setMessage(info);
		
		alertDialog.show();
	}
	
	/**
	 * Unlike the other dialogs, OK only dismisses this one and the list stays open, which is why
	 * onClick uses it for availability messages.
	 */
	private void showOnlyInfoDialog(String info) {
		style = new AlertdialogStyle(this, info, true, false, false);

		style.setPositiveBtn("OK", new OnClickListener() {
			@Override
			public void onClick(View v) {
				style.dismiss();
			}
		});
		style.setCancelable(false);
		style.show();
	}

	/**
	 * Reached through hCloseAlertDialog; it dismisses any alert and then closes the screen.
	 */
	private void closeAlertDialog() {
		if (alertDialog != null && alertDialog.isShowing()) {
			alertDialog.dismiss();
		}

		finishActivity();
		finish();
	}

	/**
	 * Each handler is created with the activity on the main thread, so messages sent from the
	 * download thread run their method on the main thread.
	 */
	private Handler hDownloadTestInfo = new Handler() {

		public void handleMessage(Message msg) {
			downloadTestInfo();
		}
	};
	
	private Handler hShowTestInfo = new Handler() {
		public void handleMessage(Message msg) {
			showTestInfo();
		}
	};
	
	private Handler hShowProgressDialog = new Handler() {
		public void handleMessage(Message msg) {
			showProgressDialog();
		}
	};
	
	private Handler hCloseProgressDialog = new Handler() {
		public void handleMessage(Message msg) {
			closeProgressDialog();
		}
	};
	
	/**
	 * The sender must put the message text in msg.obj; a message without it would fail on
	 * toString.
	 */
	private Handler hShowAlertDialog = new Handler() {
		public void handleMessage(Message msg) {      	   
			showAlertDialog(msg.obj.toString());
		}
	};
	
	private Handler hCloseAlertDialog = new Handler() {
		public void handleMessage(Message msg) {
			closeAlertDialog();
		}
	};
}
