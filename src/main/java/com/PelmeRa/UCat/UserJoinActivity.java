/*
 * Runs a user sign-up form. The user picks a site (lr or lrcbt), then a school, teacher and class
 * from lists the server sends back, checks that the chosen ID is free, and fills in the other
 * fields; joinCheck then validates the form and join posts it. Every server call runs on its own
 * worker thread and parses an XML reply. Results come back to the screen through runOnUiThread for
 * dialogs and through toastHandler for messages. The codes chosen in the list dialogs are kept in
 * activity fields, read by later list requests and sent with the final post, so the lists must be
 * used in order: site, then school or teacher, then class.
 */
package com.PelmeRa.UCat;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.PelmeRa.UCat.views.BaseActivity;
import com.calvaria.sisa.com.util.AlertdialogStyle;
import com.calvaria.sisa.com.util.eSLSUtil;
import com.calvaria.sisa.com.util.modGlobal;

import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Acts as the click listener for each tappable field registered in init, so onClick routes every
 * tap by view id.
 */
public class UserJoinActivity extends BaseActivity implements OnClickListener {

	/**
	 * Set true by CheckSite when the site lookup reply carries server status "1", and false
	 * otherwise.
	 */
	private boolean site_check = false;
	/**
	 * True only after checkID got a success reply for the current ID text. The id_edit watcher and
	 * clearData reset it, and joinCheck will not go on while it is false.
	 */
	private boolean id_check = false;

	private EditText id_edit, name_edit, pw_edit, pw_confirm_edit, email_edit,
			my_answer_edit;

	private TextView univ_text, birth_text, class_text, site_edit,
			lr_univ_text, lr_teacher_text;

	private CheckBox agree_check;

	/**
	 * Codes of the current teacher, class and school choices, filled by the list dialogs. Null
	 * means nothing is chosen, and joinCheck and onClick test for that. Picking a school clears
	 * kteacher, and picking a teacher clears classcode.
	 */
	private String kteacher = null, classcode = null, schoolcode = null;

	/**
	 * -1 marks an unset birth date part or question. mMonth is zero-based as DatePicker gives it,
	 * so January is 0. myQues holds the chosen question's list position plus one, so 1 to 4.
	 */
	private int mYear = -1, mMonth = -1, mDay = -1, myQues = -1;
	/**
	 * Id passed to showDialog; onCreateDialog builds the date picker when it gets this id.
	 */
	private final int DATE_DIALOG_ID = 0;
	private TextView my_ques_text;
	InputMethodManager imm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_join_layout);
		// init must run after setContentView, because every findViewById call in it looks up views
		// in that layout.
		init();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Only the field that has focus owns the soft keyboard, so each field is tested in turn
		// and the keyboard is hidden through that field's window token.
		if (id_edit.isFocused())
			imm.hideSoftInputFromWindow(id_edit.getWindowToken(), 0);
		if (name_edit.isFocused())
			imm.hideSoftInputFromWindow(name_edit.getWindowToken(), 0);
		if (pw_edit.isFocused())
			imm.hideSoftInputFromWindow(pw_edit.getWindowToken(), 0);
		if (pw_confirm_edit.isFocused())
			imm.hideSoftInputFromWindow(pw_confirm_edit.getWindowToken(), 0);
		if (email_edit.isFocused())
			imm.hideSoftInputFromWindow(email_edit.getWindowToken(), 0);
		if (my_answer_edit.isFocused())
			imm.hideSoftInputFromWindow(my_answer_edit.getWindowToken(), 0);
	}

	private void init() {

		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

		findViewById(R.id.back_button).setOnClickListener(this);
		// The form starts in the lrcbt layout; getSiteList swaps the two layouts when a site is
		// picked.
		findViewById(R.id.lr_layout).setVisibility(View.GONE);
		findViewById(R.id.lrcbt_layout).setVisibility(View.VISIBLE);
		findViewById(R.id.id_check_button).setOnClickListener(this);
		findViewById(R.id.join_button).setOnClickListener(this);
		findViewById(R.id.detail_button).setOnClickListener(this);

		id_edit = (EditText) findViewById(R.id.id_edit);
		// Any edit to the ID cancels an earlier successful availability check, so the user must
		// press the check button again before joinCheck passes.
		id_edit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				id_check = false;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		name_edit = (EditText) findViewById(R.id.name_edit);
		pw_edit = (EditText) findViewById(R.id.pw_edit);
		pw_confirm_edit = (EditText) findViewById(R.id.pw_confirm_edit);
		email_edit = (EditText) findViewById(R.id.email_edit);
		my_answer_edit = (EditText) findViewById(R.id.my_answer_edit);

		site_edit = (TextView) findViewById(R.id.site_edit);
		// This placeholder text marks an unselected field; onClick and clearData use the same
		// string.
		site_edit.setText("==選択==");
		site_edit.setOnClickListener(this);

		lr_univ_text = (TextView) findViewById(R.id.lr_univ_text);// site = lr
		lr_univ_text.setText("==選択==");
		lr_univ_text.setOnClickListener(this);

		lr_teacher_text = (TextView) findViewById(R.id.lr_teacher_text);// site
																		// = lr
		lr_teacher_text.setText("==選択==");
		lr_teacher_text.setOnClickListener(this);

		univ_text = (TextView) findViewById(R.id.univ_text);
		univ_text.setText("==選択==");
		univ_text.setOnClickListener(this);

		class_text = (TextView) findViewById(R.id.class_text);
		class_text.setText("==選択==");
		class_text.setOnClickListener(this);

		birth_text = (TextView) findViewById(R.id.birth_text);
		birth_text.setText("==選択==");
		birth_text.setOnClickListener(this);

		my_ques_text = (TextView) findViewById(R.id.my_ques_text);
		my_ques_text.setText("==選択==");
		my_ques_text.setOnClickListener(this);

		agree_check = (CheckBox) findViewById(R.id.agree_check);

		DisplayMetrics dm = getApplicationContext().getResources()
				.getDisplayMetrics();

		// On screens at most 800 pixels tall, the checkbox text moves 10 raw pixels closer to the
		// box. On taller screens it moves out by 10 dp turned into pixels: density 2.0 gives
		// (int)(20 + 0.5) = 20 px.
		if (dm.heightPixels <= 800) {
			agree_check.setPadding(agree_check.getPaddingLeft() - 10,
					agree_check.getPaddingTop(),
					agree_check.getPaddingRight(),
					agree_check.getPaddingBottom());
		} else {
			float scale = getResources().getDisplayMetrics().density;
			int padding = (int) (10 * scale + 0.5f);
			agree_check.setPadding(agree_check.getPaddingLeft() + padding,
					agree_check.getPaddingTop(),
					agree_check.getPaddingRight(),
					agree_check.getPaddingBottom());
		}
		/*
		 * 全テキストフィールド選択で選択されていたものだけソフトアウト
		 */
		findViewById(R.id.layoutUserJoinTop).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// getCurrentFocus is null when no view has focus, so the test keeps
						// getWindowToken from being called on null.
						if (getCurrentFocus() != null)
							imm.hideSoftInputFromWindow(getCurrentFocus()
									.getWindowToken(), 0);
					}
				});
		findViewById(R.id.layoutUserJoinMain).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (getCurrentFocus() != null)
							imm.hideSoftInputFromWindow(getCurrentFocus()
									.getWindowToken(), 0);
					}
				});
	}

	/**
	 * Asks the server whether the typed ID is free on the typed site. On success it sets id_check
	 * and shows a confirmation toast; otherwise it shows the server's error text or a network
	 * message.
	 */
	private void checkID() {

		// The wait dialog is closed in the worker's finally block, whether the request worked or
		// not.
		eSLSUtil.loadWaitDlg(this, "", getString(R.string.alert49));

		// The network call runs off the main thread, and its result reaches the screen only
		// through sendToast.
		Thread t = new Thread(new Runnable() {

			String isOK = null, errmsg = null;

			public void run() {

				InputStream is = null;
				try {
					// Both values are trimmed and URL-encoded so that spaces or symbols cannot
					// split the query string.
					String siteurl = site_edit.getText().toString().trim();
					String id = id_edit.getText().toString().trim();
					URL url = new URL(
							"https://www.u-cat.jp/toeic/mobile/member/id_check.asp?"
									+ "siteurl=" + URLEncoder.encode(siteurl, "utf-8") + "&userid=" + URLEncoder.encode(id, "utf-8"));
					is = url.openStream();
					String tagname = null;

					XmlPullParserFactory factory = XmlPullParserFactory
							.newInstance();
					XmlPullParser parser = factory.newPullParser();

					parser.setInput(is, "utf-8");
					int eventtype = parser.getEventType();
					// The reply is read as a stream of events. The first attribute of a server tag
					// is the status, and the text inside an errmsg tag is the message. tagname is
					// cleared at each end tag so that text between elements is not taken as
					// errmsg.
					while (eventtype != XmlPullParser.END_DOCUMENT) {

						switch (eventtype) {
						case XmlPullParser.START_TAG:
							tagname = parser.getName();
							if ("server".equals(tagname)) {
								isOK = parser.getAttributeValue(0);
							}
							break;
						case XmlPullParser.TEXT:
							if ("errmsg".equals(tagname)) {
								errmsg = parser.getText();
							}
							break;
						case XmlPullParser.END_TAG:
							tagname = null;
							break;
						}
						eventtype = parser.next();
					}
					is.close();

				} catch (Exception e) {
					e.printStackTrace();
					// A message already parsed from the reply is kept in place of the generic
					// network message.
					if (errmsg == null)
						errmsg = "ネットワークにつながりにくい状態です。\n" + "Code : 10";
				} finally {
					if (is != null) {
						try {
							is.close();
						} catch (Exception ex) {
						}
					}
					eSLSUtil.closeWaitDlg();
					Message msg = new Message();
					// Status "1" is the only success. Any other value, or no status at all, shows
					// errmsg.
					if ("1".equals(isOK)) {
						// This is written on the worker thread, and joinCheck reads it later on
						// the main thread.
						id_check = true;
						sendToast(getString(R.string.alert33));
					} else {
						sendToast(errmsg);
					}
				}
			}
		});
		t.start();
	}

	// handler - toast
	private Handler toastHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Joining with an empty string turns a null obj into the text null instead of
			// throwing.
			Toast.makeText(UserJoinActivity.this, msg.obj + "",
					Toast.LENGTH_SHORT).show();
		}
	};

	// toast message send
	private void sendToast(String msg) {

		Message toastMsg = new Message();
		toastMsg.obj = msg;
		toastHandler.sendMessage(toastMsg);
	}

	/**
	 * Compares the two password fields exactly, with no trimming. Two empty fields would match,
	 * which is why joinCheck tests for empty fields first.
	 */
	private boolean checkPasschar() {

		if (pw_edit.getText().toString()
				.equals(pw_confirm_edit.getText().toString()))
			return true;

		return false;
	}

	/**
	 * Gets the teacher list for the current site and shows it as a pick list for the lrcbt layout.
	 * The choice fills univ_text and kteacher and resets the class choice.
	 */
	private void showUnivList() {

		eSLSUtil.loadWaitDlg(this, "", getString(R.string.alert49));

		Thread t = new Thread(new Runnable() {

			// One list entry built from a kteacher_info element. Its fields default to empty, so a
			// missing child leaves an empty name instead of null.
			class TeacherInfo {
				String kteacher = "";
				String name = "";

			}

			String isOK = null, errmsg = null;
			ArrayList<TeacherInfo> array = new ArrayList<TeacherInfo>();

			public void run() {

				InputStream is = null;
				try {
					String siteurl = site_edit.getText().toString();

					URL url = new URL(
							"https://www.u-cat.jp/toeic/mobile/member/univ_list.asp?"
									+ "siteurl=" + URLEncoder.encode(siteurl, "utf-8"));
					is = url.openStream();
					String tagname = null;

					XmlPullParserFactory factory = XmlPullParserFactory
							.newInstance();
					XmlPullParser parser = factory.newPullParser();

					parser.setInput(is, "utf-8");

					TeacherInfo teacherinfo = null;

					int eventtype = parser.getEventType();

					while (eventtype != XmlPullParser.END_DOCUMENT) {

						switch (eventtype) {
						case XmlPullParser.START_TAG:
							tagname = parser.getName();
							if ("server".equals(tagname)) {
								isOK = parser.getAttributeValue(0);
							}
							// A new entry starts at each kteacher_info start tag and is added to
							// array at its end tag. The kteacher and name text in between fill it
							// in.
							if ("kteacher_info".equals(tagname))
								teacherinfo = new TeacherInfo();
							break;
						case XmlPullParser.END_TAG:
							// The element name is read here so that a closing kteacher_info can be
							// matched before tagname is cleared.
							tagname = parser.getName();
							if ("kteacher_info".equals(tagname)) {
								array.add(teacherinfo);
								teacherinfo = null;
							}
							tagname = null;
							break;
						case XmlPullParser.TEXT:
							if ("kteacher".equals(tagname)) {
								teacherinfo.kteacher = parser.getText();
								break;
							}
							if ("name".equals(tagname)) {
								teacherinfo.name = parser.getText();
								break;
							}
							if ("errmsg".equals(tagname))
								errmsg = parser.getText();
							break;
						}
						eventtype = parser.next();
					}
					is.close();

				} catch (Exception e) {
					e.printStackTrace();
					if (errmsg == null)
						errmsg = "ネットワークにつながりにくい状態です。\n" + "Code : 10";
				} finally {
					if (is != null) {
						try {
							is.close();
						} catch (Exception ex) {
						}
					}
					eSLSUtil.closeWaitDlg();
					Message msg = new Message();
					if ("1".equals(isOK)) {
						// A reply that was accepted but has no entries shows a different message
						// from a failed reply.
						if (array.size() > 0) {

							// Dialogs must be built on the main thread, so the list is shown
							// through runOnUiThread.
							runOnUiThread(new Runnable() {
								public void run() {
									int listsize = array.size();
									CharSequence[] items = new CharSequence[listsize];

									for (int i = 0; i < listsize; i++) {
										SpannableStringBuilder builder = new SpannableStringBuilder(
												array.get(i).name);
										// Each item is sized at 16 sp and the title at 18 sp,
										// turned into pixels with the screen's display metrics.
										builder.setSpan(
												new AbsoluteSizeSpan((int) TypedValue
														.applyDimension(
																TypedValue.COMPLEX_UNIT_SP,
																16,
																getResources()
																		.getDisplayMetrics())),
												0, builder.length(),
												Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
										items[i] = builder;
									}

									SpannableStringBuilder title = new SpannableStringBuilder(
											"学校&先生");
									title.setSpan(
											new AbsoluteSizeSpan(
													(int) TypedValue
															.applyDimension(
																	TypedValue.COMPLEX_UNIT_SP,
																	18,
																	getResources()
																			.getDisplayMetrics())), 0,
											title.length(),
											Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
									// listdialog
									AlertDialog.Builder dialog = new AlertDialog.Builder(
											UserJoinActivity.this);
									dialog.setTitle(title);

									// The position passed back indexes both items and array,
									// because items was built in array order.
									dialog.setItems(items,
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int position) {
													univ_text
															.setText(array
																	.get(position).name);
													kteacher = array
															.get(position).kteacher;
													// A new teacher makes any class chosen under the old
													// one invalid, so the class choice is reset.
													class_text.setText("==選択==");
													classcode = null;
												}
											});
									// A null listener means Close only dismisses the list.
									dialog.setPositiveButton("Close", null);
									dialog.show();

								}
							});

						} else {
							sendToast(getString(R.string.alert88));
						}
					} else {
						sendToast(errmsg);
					}
				}
			}
		});
		t.start();

	}

	/**
	 * Serves the three LR pick lists from one endpoint. kind 1 is sent alone, kind 2 adds the
	 * chosen schoolcode, and kind 3 adds kteacher. The reply is parsed for teacher, school and
	 * class entries, and the first list that is not empty is shown, checked in that order.
	 */
	private void showUnivLRList(final String kind, final String siteurl) {

		eSLSUtil.loadWaitDlg(this, "", getString(R.string.alert49));

		Thread t = new Thread(new Runnable() {

			class TeacherInfo {
				String kteacher = "";
				String name = "";

			}

			class SchoolInfo {
				String schoolcode = "";
				String schoolname = "";

			}

			class ClassInfo {
				String classcode = "";
				String name = "";

			}

			String isOK = null, errmsg = null;
			ArrayList<SchoolInfo> schoolArray = new ArrayList<SchoolInfo>();
			ArrayList<TeacherInfo> Teacherarray = new ArrayList<TeacherInfo>();
			ArrayList<ClassInfo> ClassArray = new ArrayList<ClassInfo>();

			public void run() {

				InputStream is = null;
				try {
					StringBuilder sb = new StringBuilder();
					sb.append("https://www.u-cat.jp/toeic/mobile/member/univ_lrlist.asp?siteurl=");
					// siteurl and kind come from the callers in onClick, which pass the literal lr
					// and a kind of 1, 2 or 3.
					sb.append(siteurl);
					sb.append("&kind=");
					sb.append(kind);
					// kind 2 sends the school picked from the school list, and kind 3 sends the
					// teacher picked from the teacher list.
					if (kind.equals("2")) {
						sb.append("&schoolcode=");
						sb.append(schoolcode);
					} else if (kind.equals("3")) {
						sb.append("&kteacher=");
						sb.append(kteacher);
					}

					URL url = new URL(sb.toString());
					is = url.openStream();
					String tagname = null;

					XmlPullParserFactory factory = XmlPullParserFactory
							.newInstance();
					XmlPullParser parser = factory.newPullParser();

					parser.setInput(is, "utf-8");

					int eventtype = parser.getEventType();

					TeacherInfo teacherinfo = null;

					SchoolInfo schoolinfo = null;

					ClassInfo classinfo = null;

					while (eventtype != XmlPullParser.END_DOCUMENT) {

						switch (eventtype) {
						case XmlPullParser.START_TAG:
							tagname = parser.getName();
							if ("server".equals(tagname)) {
								isOK = parser.getAttributeValue(0);
							}
							// Each kind of entry has its own start tag. The matching holder is
							// created here and filled by the text events until its end tag adds it
							// to its list.
							if ("kteacher_info".equals(tagname))
								teacherinfo = new TeacherInfo();
							if ("school_info".equals(tagname))
								schoolinfo = new SchoolInfo();
							if ("classcode_info".equals(tagname))
								classinfo = new ClassInfo();
							break;
						case XmlPullParser.END_TAG:
							tagname = parser.getName();
							if ("kteacher_info".equals(tagname)) {
								Teacherarray.add(teacherinfo);
								teacherinfo = null;
							} else if ("school_info".equals(tagname)) {
								schoolArray.add(schoolinfo);
								schoolinfo = null;
							} else if ("classcode_info".equals(tagname)) {
								ClassArray.add(classinfo);
								classinfo = null;
							}
							tagname = null;
							break;
						case XmlPullParser.TEXT:
							if ("kteacher".equals(tagname)) {
								teacherinfo.kteacher = parser.getText();
								break;
							}
							// name belongs to both teacher and class entries, so the entry that is
							// open decides which one it fills. teacherinfo is null outside a
							// kteacher_info element, which sends class names on to the classinfo
							// test below.
							if ("name".equals(tagname) && teacherinfo != null) {
								teacherinfo.name = parser.getText();
								break;
							}
							if ("schoolcode".equals(tagname)) {
								schoolinfo.schoolcode = parser.getText();
								break;
							}
							if ("schoolname".equals(tagname)) {
								schoolinfo.schoolname = parser.getText();
								break;
							}
							if ("classcode".equals(tagname)) {
								classinfo.classcode = parser.getText();
								break;
							}
							if ("name".equals(tagname) && classinfo != null) {
								classinfo.name = parser.getText();
								break;
							}
							if ("errmsg".equals(tagname))
								errmsg = parser.getText();
							break;
						}
						eventtype = parser.next();
					}
					is.close();

				} catch (Exception e) {
					e.printStackTrace();
					if (errmsg == null)
						errmsg = "ネットワークにつながりにくい状態です。\n" + "Code : 10";
				} finally {
					if (is != null) {
						try {
							is.close();
						} catch (Exception ex) {
						}
					}
					eSLSUtil.closeWaitDlg();
					Message msg = new Message();
					if ("1".equals(isOK)) {
						// If more than one list is filled, teachers take precedence over schools,
						// and schools over classes. Only the first list that is not empty is
						// shown.
						if (Teacherarray.size() > 0) {

							runOnUiThread(new Runnable() {
								public void run() {

									int listsize = Teacherarray.size();
									CharSequence[] items = new CharSequence[listsize];

									for (int i = 0; i < listsize; i++) {
										SpannableStringBuilder builder = new SpannableStringBuilder(
												Teacherarray.get(i).name);
										builder.setSpan(
												new AbsoluteSizeSpan((int) TypedValue
														.applyDimension(
																TypedValue.COMPLEX_UNIT_SP,
																16,
																getResources()
																		.getDisplayMetrics())),
												0, builder.length(),
												Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
										items[i] = builder;
									}

									SpannableStringBuilder title = new SpannableStringBuilder(
											"先生");
									title.setSpan(
											new AbsoluteSizeSpan(
													(int) TypedValue
															.applyDimension(
																	TypedValue.COMPLEX_UNIT_SP,
																	18,
																	getResources()
																			.getDisplayMetrics())), 0,
											title.length(),
											Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
									// listdialog
									AlertDialog.Builder dialog = new AlertDialog.Builder(
											UserJoinActivity.this);
									dialog.setTitle(title);

									dialog.setItems(items,
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int position) {
													// Choosing an LR teacher stores its code and resets
													// the class, just as the lrcbt teacher list does.
													lr_teacher_text
															.setText(Teacherarray
																	.get(position).name);
													kteacher = Teacherarray
															.get(position).kteacher;
													class_text.setText("==選択==");
													classcode = null;
												}
											});
									dialog.setPositiveButton("Close", null);
									dialog.show();

								}
							});

						} else {
							if (schoolArray.size() > 0) {
								runOnUiThread(new Runnable() {
									public void run() {

										int listsize = schoolArray.size();
										CharSequence[] items = new CharSequence[listsize];

										for (int i = 0; i < listsize; i++) {
											SpannableStringBuilder builder = new SpannableStringBuilder(
													schoolArray.get(i).schoolname);
											builder.setSpan(
													new AbsoluteSizeSpan(
															(int) TypedValue
																	.applyDimension(
																			TypedValue.COMPLEX_UNIT_SP,
																			16,
																			getResources()
																					.getDisplayMetrics())),
													0,
													builder.length(),
													Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
											items[i] = builder;
										}

										SpannableStringBuilder title = new SpannableStringBuilder(
												"学校");
										title.setSpan(
												new AbsoluteSizeSpan(
														(int) TypedValue
																.applyDimension(
																		TypedValue.COMPLEX_UNIT_SP,
																		18,
																		getResources()
																				.getDisplayMetrics())),
												0,
												title.length(),
												Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
										// listdialog
										AlertDialog.Builder dialog = new AlertDialog.Builder(
												UserJoinActivity.this);
										dialog.setTitle(title);

										dialog.setItems(
												items,
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int position) {
														lr_univ_text
																.setText(schoolArray
																		.get(position).schoolname);
														// A new school makes the teacher chosen under the
														// old one invalid, so kteacher is cleared and its
														// label reset.
														schoolcode = schoolArray
																.get(position).schoolcode;
														lr_teacher_text
																.setText("==選択==");
														kteacher = null;
													}
												});
										dialog.setPositiveButton("Close", null);
										dialog.show();

									}
								});

							} else {
								if (ClassArray.size() > 0) {
									runOnUiThread(new Runnable() {
										public void run() {

											int listsize = ClassArray.size();
											CharSequence[] items = new CharSequence[listsize];

											for (int i = 0; i < listsize; i++) {
												SpannableStringBuilder builder = new SpannableStringBuilder(
														ClassArray.get(i).name);
												builder.setSpan(
														new AbsoluteSizeSpan(
																(int) TypedValue
																		.applyDimension(
																				TypedValue.COMPLEX_UNIT_SP,
																				16,
																				getResources()
																						.getDisplayMetrics())),
														0,
														builder.length(),
														Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
												items[i] = builder;
											}

											SpannableStringBuilder title = new SpannableStringBuilder(
													"クラス");
											title.setSpan(
													new AbsoluteSizeSpan(
															(int) TypedValue
																	.applyDimension(
																			TypedValue.COMPLEX_UNIT_SP,
																			18,
																			getResources()
																					.getDisplayMetrics())),
													0,
													title.length(),
													Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
											// listdialog
											AlertDialog.Builder dialog = new AlertDialog.Builder(
													UserJoinActivity.this);
											dialog.setTitle(title);

											dialog.setItems(
													items,
													new DialogInterface.OnClickListener() {
														public void onClick(
																DialogInterface dialog,
																int position) {
															class_text
																	.setText(ClassArray
																			.get(position).name);
															// The class code stored here is what joinCheck
															// requires and join sends.
															classcode = ClassArray
																	.get(position).classcode;
														}
													});
											dialog.setPositiveButton("Close",
													null);
											dialog.show();

										}
									});

								} else {
									// Reached when the reply was accepted but all three lists are
									// empty.
									sendToast(getString(R.string.alert88));
								}
							}
						}
					} else {
						sendToast(errmsg);
					}
				}
			}
		});
		t.start();

	}

	/**
	 * Asks the server whether the typed site is known, stores the answer in site_check, and shows
	 * the reply's msg text in a dialog whatever the outcome.
	 */
	private void CheckSite() {

		eSLSUtil.loadWaitDlg(this, "", getString(R.string.alert49));

		Thread t = new Thread(new Runnable() {

			String isOK = null, msg = null;

			public void run() {

				InputStream is = null;
				try {
					String siteurl = site_edit.getText().toString();

					URL url = new URL(
							"https://www.u-cat.jp/toeic/mobile/member/url_check.asp?"
									+ "siteurl=" + URLEncoder.encode(siteurl, "utf-8"));
					is = url.openStream();
					String tagname = null;

					XmlPullParserFactory factory = XmlPullParserFactory
							.newInstance();
					XmlPullParser parser = factory.newPullParser();

					parser.setInput(is, "utf-8");

					int eventtype = parser.getEventType();

					while (eventtype != XmlPullParser.END_DOCUMENT) {

						switch (eventtype) {
						case XmlPullParser.START_TAG:
							tagname = parser.getName();
							if ("server".equals(tagname)) {
								isOK = parser.getAttributeValue(0);
							}
							break;
						case XmlPullParser.TEXT:
							if ("msg".equals(tagname)) {
								msg = parser.getText();
								break;
							}
							break;
						case XmlPullParser.END_TAG:
							tagname = null;
							break;
						}
						eventtype = parser.next();
					}
					is.close();

				} catch (Exception e) {
					// This request sets no fallback message on failure; site_check simply ends up
					// false because no status was read.
					e.printStackTrace();
				} finally {
					if (is != null) {
						try {
							is.close();
						} catch (Exception ex) {
						}
					}
					eSLSUtil.closeWaitDlg();
					if ("1".equals(isOK)) {
						site_check = true;
					} else {
						site_check = false;
					}
					// The result dialog is shown on the main thread after the wait dialog has
					// closed.
					runOnUiThread(new Runnable() {
						public void run() {

							AlertDialog.Builder dialog = new AlertDialog.Builder(
									UserJoinActivity.this);
							dialog.setMessage(msg);
							dialog.setPositiveButton("OK", null);
							dialog.show();
						}
					});

				}
			}
		});
		t.start();

	}

	/**
	 * Gets the classes of the chosen teacher for the lrcbt layout. onClick calls it only once
	 * kteacher is set, and the choice fills class_text and classcode.
	 */
	private void showClassList() {

		eSLSUtil.loadWaitDlg(this, "", getString(R.string.alert49));

		Thread t = new Thread(new Runnable() {

			// Holds one class entry from a classcode_info element. Its fields start as null,
			// unlike the entries in the other lists.
			class TeacherInfo {
				String classcode;
				String name;

			}

			String isOK = null, errmsg = null;
			ArrayList<TeacherInfo> array = new ArrayList<TeacherInfo>();

			public void run() {

				InputStream is = null;
				try {
					String siteurl = site_edit.getText().toString();
					// The outer field is named explicitly because it holds the value chosen in the
					// teacher list at the time the thread runs.
					String kteacher = UserJoinActivity.this.kteacher;

					URL url = new URL(
							"https://www.u-cat.jp/toeic/mobile/member/class_list.asp?siteurl="
									+ URLEncoder.encode(siteurl, "utf-8") + "&kteacher=" + kteacher);
					is = url.openStream();
					String tagname = null;

					XmlPullParserFactory factory = XmlPullParserFactory
							.newInstance();
					XmlPullParser parser = factory.newPullParser();

					parser.setInput(is, "utf-8");

					TeacherInfo teacherinfo = null;

					int eventtype = parser.getEventType();

					while (eventtype != XmlPullParser.END_DOCUMENT) {

						switch (eventtype) {
						case XmlPullParser.START_TAG:
							tagname = parser.getName();
							if ("server".equals(tagname)) {
								isOK = parser.getAttributeValue(0);
							}
							if ("classcode_info".equals(tagname))
								teacherinfo = new TeacherInfo();
							break;
						case XmlPullParser.END_TAG:
							tagname = parser.getName();
							if ("classcode_info".equals(tagname)) {
								array.add(teacherinfo);
								teacherinfo = null;
							}
							tagname = null;
							break;
						case XmlPullParser.TEXT:
							// tagname names the innermost open element, so classcode and name text
							// fill the entry opened by the enclosing classcode_info.
							if ("classcode".equals(tagname)) {
								teacherinfo.classcode = parser.getText();
								break;
							}
							if ("name".equals(tagname)) {
								teacherinfo.name = parser.getText();
								break;
							}
							if ("errmsg".equals(tagname))
								errmsg = parser.getText();
							break;
						}
						eventtype = parser.next();
					}
					is.close();

				} catch (Exception e) {
					e.printStackTrace();
					if (errmsg == null)
						errmsg = "ネットワークにつながりにくい状態です。\n" + "Code : 10";
				} finally {
					if (is != null) {
						try {
							is.close();
						} catch (Exception ex) {
						}
					}
					eSLSUtil.closeWaitDlg();
					Message msg = new Message();
					if ("1".equals(isOK)) {
						if (array.size() > 0) {

							runOnUiThread(new Runnable() {
								public void run() {

									int listsize = array.size();
									CharSequence[] items = new CharSequence[listsize];

									for (int i = 0; i < listsize; i++) {
										SpannableStringBuilder builder = new SpannableStringBuilder(
												array.get(i).name);
										builder.setSpan(
												new AbsoluteSizeSpan((int) TypedValue
														.applyDimension(
																TypedValue.COMPLEX_UNIT_SP,
																16,
																getResources()
																		.getDisplayMetrics())),
												0, builder.length(),
												Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
										items[i] = builder;
									}

									SpannableStringBuilder title = new SpannableStringBuilder(
											"クラス");
									title.setSpan(
											new AbsoluteSizeSpan(
													(int) TypedValue
															.applyDimension(
																	TypedValue.COMPLEX_UNIT_SP,
																	18,
																	getResources()
																			.getDisplayMetrics())), 0,
											title.length(),
											Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
									// listdialog
									AlertDialog.Builder dialog = new AlertDialog.Builder(
											UserJoinActivity.this);
									dialog.setTitle(title);

									dialog.setItems(items,
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int position) {
													class_text
															.setText(array
																	.get(position).name);
													// The class code stored here is what joinCheck
													// requires and join sends.
													classcode = array
															.get(position).classcode;
												}
											});
									dialog.setPositiveButton("Close", null);
									dialog.show();

								}
							});

						} else {
							sendToast(getString(R.string.alert88));
						}
					} else {
						sendToast(errmsg);
					}
				}
			}
		});
		t.start();

	}

	private void showBirthAlert() {
		// The dialog comes from onCreateDialog through the activity's managed-dialog mechanism.
		showDialog(DATE_DIALOG_ID);
	}

	/**
	 * Stores the picked date and refreshes the label. The stored parts are what join sends as the
	 * birth date.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			updateDisplay();
		}
	};

	/**
	 * Shows the date as year-month-day with zero-padded parts. Year 1999, monthOfYear 2 and day 5
	 * give 1999-03-05, because the zero-based month has one added.
	 */
	private void updateDisplay() {
		birth_text
				.setText(new StringBuilder().append(mYear).append("-")
						.append((mMonth + 1) < 10 ? "0" : "")
						.append(mMonth + 1).append("-")
						.append((mDay < 10) ? "0" : "").append(mDay));
	}

	/**
	 * Shows the fixed list of security questions. The picked position plus one becomes myQues,
	 * which join sends as the question number.
	 */
	private void showQuestionList() {

		CharSequence[] data = { "卒業した小学校の名前は？", "一番好きな映画のタイトルは？", "電話番号の下四桁は？",
				"生年月日(8桁数字)は?" };

		// The spans are applied in place in data, so the click handler reads the sized text back
		// for the label.
		for (int i = 0; i < data.length; i++) {
			SpannableStringBuilder builder = new SpannableStringBuilder(data[i]);
			builder.setSpan(
					new AbsoluteSizeSpan((int) TypedValue.applyDimension(
							TypedValue.COMPLEX_UNIT_SP, 16,
							getResources().getDisplayMetrics())), 0, builder
							.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			data[i] = builder;
		}

		SpannableStringBuilder title = new SpannableStringBuilder("本人確認用質問");
		title.setSpan(
				new AbsoluteSizeSpan((int) TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_SP, 18, getResources()
								.getDisplayMetrics())), 0, title.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(title);

		dialog.setItems(data, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int position) {
				my_ques_text.setText(data[position]);
				myQues = position + 1;
			}
		});
		dialog.setPositiveButton("Close", null);
		dialog.show();
	}

	/**
	 * Validates the form from top to bottom and stops at the first problem with a toast, so the
	 * user sees one message at a time; only a fully valid form reaches join. Some fields are
	 * rewritten in place along the way: site, ID, password and email to half-width, and name and
	 * answer to full-width.
	 */
	private void joinCheck() {

		Message msg = new Message();

		// site
		if (site_edit.getText().toString().length() < 1) {
			sendToast(getString(R.string.alert99));
			return;
		}

		// Only text that eSLSUtil.isFullWord accepts is converted; it is trimmed before being
		// written back.
		if (eSLSUtil.isFullWord(site_edit.getText().toString())) {
			site_edit.setText(eSLSUtil.toHalfChar(site_edit.getText()
					.toString().trim()));
		}

		// id
		if (id_edit.getText().toString().length() < 1) {
			sendToast(getString(R.string.alert36));
			return;
		}

		if (eSLSUtil.isFullWord(id_edit.getText().toString())) {
			// Writing the converted text back fires the id_edit watcher, which clears id_check
			// before the check below.
			id_edit.setText(eSLSUtil.toHalfChar(id_edit.getText().toString()
					.trim()));
		}

		// id check
		if (!id_check) {
			sendToast(getString(R.string.alert50));
			return;
		}

		// name
		if (name_edit.getText().toString().length() < 1) {
			sendToast(getString(R.string.alert35));
			return;
		}
		if (eSLSUtil.isHalfWord(name_edit.getText().toString())) {
			name_edit.setText(eSLSUtil.toFullChar(name_edit.getText()
					.toString().trim()));
		}

		// pass 1,2
		if (pw_edit.getText().toString().length() < 1
				|| pw_confirm_edit.getText().toString().length() < 1) {
			sendToast(getString(R.string.alert37));
			return;
		}

		// pass-1 check
		// trim
		if (eSLSUtil.isFullWord(pw_edit.getText().toString())) {
			pw_edit.setText(eSLSUtil
					.toHalfChar(pw_edit.getText().toString().trim()));
		}
		// A non-null result from checkPassPatern is the error text to show, so the call is made
		// again to get it for the toast.
		if (eSLSUtil.checkPassPatern(this, pw_edit.getText().toString()) != null) {
			sendToast(eSLSUtil.checkPassPatern(this, pw_edit.getText()
					.toString()));
			return;
		}
		// The length is checked after conversion, and both fields need at least 4 characters.
		if (pw_edit.getText().toString().length() < 4
				|| pw_confirm_edit.getText().toString().length() < 4) {
			sendToast(getString(R.string.alert30));
			return;
		}

		// pass-2 check
		if (!checkPasschar()) {
			sendToast(getString(R.string.alert39));
			return;
		}

		// tecaher
		if (kteacher == null) {
			sendToast(getString(R.string.alert89));
			return;
		}

		// クラス
		if (classcode == null) {
			sendToast(getString(R.string.alert90));
			return;
		}

		// 生年月日（８桁数字）
		if (mYear == -1 || mMonth == -1 || mDay == -1) {
			sendToast(getString(R.string.alert38));
			return;
		}

		// EMAIL
		if (email_edit.getText().toString().length() < 1) {
			sendToast(getString(R.string.alert27));
			return;
		}

		if (eSLSUtil.isFullWord(email_edit.getText().toString())) {
			email_edit.setText(eSLSUtil.toHalfChar(email_edit.getText()
					.toString().trim()));
		}

		// A non-null result from eSLSUtil.checkEmail is treated as a failure.
		if (eSLSUtil.checkEmail(this, email_edit) != null) {
			sendToast(getString(R.string.alert91));
			return;
		}

		// 質問の選択
		if (myQues == -1) {
			sendToast(getString(R.string.alert28));
			return;
		}

		// 答え
		if (my_answer_edit.getText().toString().length() < 1) {
			sendToast(getString(R.string.alert29));
			return;
		}

		if (eSLSUtil.isHalfWord(my_answer_edit.getText().toString())) {
			my_answer_edit.setText(eSLSUtil.toFullChar(my_answer_edit.getText()
					.toString().trim()));
		}

		// client
		if (!agree_check.isChecked()) {
			sendToast(getString(R.string.alert41));
			return;
		}
		// All checks passed, so the form is sent on a worker thread.
		join();
	}

	/**
	 * Posts the registration as a form-encoded body. The reply counts as success only when the
	 * status is "1" and no errmsg came back. Success shows a dialog that cannot be cancelled,
	 * whose OK closes the activity.
	 */
	private void join() {

		eSLSUtil.loadWaitDlg(this, "", getString(R.string.alert49));

		Thread t = new Thread(new Runnable() {

			String isOK = null, errmsg = null;

			public void run() {

				InputStream is = null;
				try {
					StringBuilder entity = new StringBuilder();
					// siteurl
					entity.append("siteurl=");
					// Text fields are trimmed and URL-encoded; the codes chosen from server lists
					// are added as the server sent them.
					entity.append(URLEncoder.encode(site_edit.getText().toString().trim(), "utf-8"));
					// kteacher
					entity.append("&kteacher=");
					entity.append(kteacher);
					// classcode
					entity.append("&classcode=");
					entity.append(classcode);
					// id
					entity.append("&userid=");
					entity.append(URLEncoder.encode(id_edit.getText().toString().trim(), "utf-8"));
					// name
					entity.append("&kname=");
					entity.append(URLEncoder.encode(name_edit.getText().toString().trim(), "utf-8"));
					// birth yyyyMMdd
					entity.append("&jumin1=");
					entity.append(mYear);
					// Month and day are zero-padded so that the birth date is always eight digits:
					// mYear 1999, mMonth 2 and mDay 5 give 19990305.
					entity.append(((mMonth + 1) < 10) ? "0" + (mMonth + 1)
							: (mMonth + 1));
					entity.append((mDay < 10) ? "0" + mDay : mDay);
					// password
					entity.append("&password=");
					// The password is sent as eSLSUtil.des_encrypt returns it for the untrimmed
					// field text.
					entity.append(eSLSUtil.des_encrypt(pw_edit.getText()
							.toString()));
					// email
					entity.append("&email=");
					entity.append(URLEncoder.encode(email_edit.getText().toString().trim(), "utf-8"));
					// question
					entity.append("&question=");
					entity.append(myQues);
					// 学校 (lrのみ)
					if (site_edit.getText().toString()
							.equalsIgnoreCase("LR")) {
						entity.append("&schoolcode=");
						entity.append(schoolcode);
					}
					// answer
					entity.append("&answer=");
					entity.append(URLEncoder.encode(my_answer_edit.getText().toString().trim(), "utf-8"));

					URL url = new URL(
							"https://www.u-cat.jp/toeic/mobile/member/student_receiveok.asp");

					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					conn.setDefaultUseCaches(false);
					conn.setDoInput(true);
					// setDoOutput allows a request body. The body is flushed before
					// getInputStream, which sends the request and waits for the reply.
					conn.setDoOutput(true);

					conn.setRequestMethod("POST");
					conn.setRequestProperty("content-type",
							"application/x-www-form-urlencoded");

					PrintWriter pw = new PrintWriter(new OutputStreamWriter(
							conn.getOutputStream(), "utf-8"));
					pw.write(entity.toString());
					pw.flush();

					is = conn.getInputStream();

					XmlPullParserFactory factory = XmlPullParserFactory
							.newInstance();
					XmlPullParser parser = factory.newPullParser();
					String tagname = null;

					parser.setInput(is, "utf-8");
					int eventtype = parser.getEventType();
					while (eventtype != XmlPullParser.END_DOCUMENT) {

						switch (eventtype) {
						case XmlPullParser.START_TAG:
							tagname = parser.getName();
							if ("server".equals(tagname)) {
								isOK = parser.getAttributeValue(0);
							}
							break;
						case XmlPullParser.TEXT:
							if (tagname != null) {
								if ("errmsg".equals(tagname)) {
									errmsg = parser.getText();
								}
							}
							break;
						case XmlPullParser.END_TAG:
							tagname = null;
							break;
						}
						eventtype = parser.next();
					}
					is.close();

				} catch (Exception e) {
					e.printStackTrace();
					// After this toast, the finally block also shows errmsg, because isOK stays
					// unset when an exception occurs.
					sendToast("failed");
				} finally {
					if (is != null) {
						try {
							is.close();
						} catch (Exception ex) {
						}
					}
					eSLSUtil.closeWaitDlg();
					Message msg = new Message();
					// A status of "1" alone is not enough; any errmsg in the reply also counts as
					// failure.
					if ("1".equals(isOK) && errmsg == null) {
						runOnUiThread(new Runnable() {

							public void run() {
								AlertdialogStyle dlg = new AlertdialogStyle(UserJoinActivity.this, true,
										false, false);
								// Because the dialog cannot be cancelled, OK is the only way out,
								// and it closes the form.
								dlg.setCancelable(false);
								// アラートの設定
								dlg.setMessage(getString(R.string.alert92));
								dlg.setPositiveBtn("OK",
										new OnClickListener() {
											public void onClick(View v) {
												finish();
											}
										});
								dlg.show();
							}
						});
					} else {
						sendToast(errmsg);
					}
				}
			}
		});
		t.start();
	}

	/**
	 * The activity calls this the first time showDialog is used with an id and reuses the returned
	 * dialog after that, so the picker opens on the date that was current when it was first built.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DATE_DIALOG_ID:
			
			final Calendar calendar = Calendar.getInstance();
           
			// The theme wrapper gives the date picker the light Material dialog style whatever the
			// activity's theme.
			ContextThemeWrapper cw = new ContextThemeWrapper(this,
					android.R.style.Theme_Material_Light_Dialog);

			// ★ここでダイアログ生成 ★
			DatePickerDialog _date = new DatePickerDialog(cw,
					mDateSetListener, calendar
							.get(Calendar.YEAR), calendar
							.get(Calendar.MONTH), calendar
							.get(Calendar.DAY_OF_MONTH));
			_date.setTitle("生年月日");

			return _date;
		}
		return super.onCreateDialog(id);
	}

	/**
	 * Handles every registered click by view id. Each action that reaches the server first checks
	 * connectivity through modGlobal and shows the network message instead when the network is
	 * down.
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.back_button:
			finish();
			break;
		case R.id.join_button:
			if (!modGlobal.isAvailableNetwork((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE))) {
				sendToast("ネットワークにつながりにくい状態です。\n" + "Code : 10");
				return;
			}

			joinCheck();
			break;
		case R.id.id_check_button:
			// An empty ID is rejected before the connectivity check.
			if (id_edit.getText().toString().length() < 1) {
				sendToast(getString(R.string.alert36));
				return;
			}
			if (!modGlobal.isAvailableNetwork((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE))) {
				sendToast("ネットワークにつながりにくい状態です。\n" + "Code : 10");
				return;
			}
			checkID();
			break;

		case R.id.site_edit:
			getSiteList();
			break;

		case R.id.univ_text:

			if (site_edit.getText().equals("==選択==")) {
				sendToast(getString(R.string.alert106));
				return;
			}

			if (!modGlobal.isAvailableNetwork((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE))) {
				sendToast("ネットワークにつながりにくい状態です。\n" + "Code : 10");
				return;
			}

			showUnivList();
			break;
		case R.id.lr_univ_text:
			if (site_edit.getText().equals("==選択==")) {
				sendToast(getString(R.string.alert106));
				return;
			}
			if (!modGlobal.isAvailableNetwork((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE))) {
				sendToast("ネットワークにつながりにくい状態です。\n" + "Code : 10");
				return;
			}
			// The LR school list is kind 1, which needs no earlier choice.
			showUnivLRList("1", "lr");
			break;
		case R.id.lr_teacher_text:
			if (lr_univ_text.getText().equals("==選択==")) {
				sendToast(getString(R.string.alert107));
				return;
			}
			if (!modGlobal.isAvailableNetwork((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE))) {
				sendToast("ネットワークにつながりにくい状態です。\n" + "Code : 10");
				return;
			}
			// The LR teacher list is kind 2, which sends the school already chosen.
			showUnivLRList("2", "lr");
			break;
		// Choosing a class depends on the site. For LRCBT it needs a teacher and uses
		// showClassList. For LR it needs a school and then a teacher, and uses kind 3 of the LR
		// list. Any other site text, including the placeholder, shows the choose-site message.
		case R.id.class_text:
			if (!site_edit.getText().toString()
					.equalsIgnoreCase("LR")) {
				if (!site_edit.getText().toString()
						.equalsIgnoreCase("LRCBT")) {
					sendToast(getString(R.string.alert106));
					return;
				} else if (kteacher == null) {
					sendToast(getString(R.string.alert89));
					return;
				} else {
					if (!modGlobal.isAvailableNetwork((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE))) {
						sendToast("ネットワークにつながりにくい状態です。\n" + "Code : 10");
						return;
					}
					showClassList();
				}
			} else {
				if (schoolcode == null) {
					sendToast(getString(R.string.alert107));
					return;
				} else if ((schoolcode != null) && (kteacher == null)) {
					sendToast(getString(R.string.alert108));
					return;
				} else {
					if (!modGlobal.isAvailableNetwork((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE))) {
						sendToast("ネットワークにつながりにくい状態です。\n" + "Code : 10");
						return;
					}
					showUnivLRList("3", "lr");
				}
			}
			break;
		case R.id.birth_text:
			showBirthAlert();
			break;
		case R.id.my_ques_text:
			if (!modGlobal.isAvailableNetwork((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE))) {
				sendToast("ネットワークにつながりにくい状態です。\n" + "Code : 10");
				return;
			}
			showQuestionList();
			break;
		case R.id.detail_button:
			// Shows the terms in a ClauseDialog; the user must still tick agree_check for
			// joinCheck to pass.
			ClauseDialog dialog = new ClauseDialog(this);
			dialog.show();
			break;
		default:
			break;
		}
	}

	/**
	 * Offers the two fixed sites. Picking one shows the matching layout and resets everything
	 * chosen under the previous site.
	 */
	private void getSiteList() {

		ArrayList<CharSequence> array = new ArrayList<CharSequence>();

		array.add("lr");
		array.add("lrcbt");

		int listsize = array.size();
		CharSequence[] items = new CharSequence[listsize];

		for (int i = 0; i < listsize; i++) {
			items[i] = array.get(i);
		}

		// listdialog
		final AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("Site");

		dialog.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int position) {
				site_edit.setText(array.get(position));
				// The case-insensitive compare lets the lowercase item lr match LR.
				if (site_edit.getText().toString()
						.equalsIgnoreCase("LR")) {
					findViewById(R.id.lr_layout).setVisibility(View.VISIBLE);
					findViewById(R.id.lrcbt_layout).setVisibility(View.GONE);
					// Codes and ID checks belong to one site, so every choice that depends on the
					// site, and the ID, are reset.
					clearData();
				} else {
					findViewById(R.id.lr_layout).setVisibility(View.GONE);
					findViewById(R.id.lrcbt_layout).setVisibility(View.VISIBLE);
					clearData();

				}
			}
		});

		dialog.setPositiveButton("Close", null);
		dialog.show();
	}

	/**
	 * Clears the school, teacher and class choices, their labels, the ID and its check. The birth
	 * date, question, name, password and email are left as they are.
	 */
	private void clearData() {

		kteacher = null;
		classcode = null;
		schoolcode = null;

		lr_teacher_text.setText("==選択==");
		lr_univ_text.setText("==選択==");
		class_text.setText("==選択==");
		univ_text.setText("==選択==");

		id_check = false;
		// Clearing the ID also fires its watcher, which sets id_check to false again.
		id_edit.setText("");
	}
}
