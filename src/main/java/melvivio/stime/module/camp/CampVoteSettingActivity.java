/*
 * Edits the settings of a camp vote in a fragment, either building a new vote or reloading one
 * passed in as a "::"-separated string, and hands the result back to the caller as a bundle. Rows
 * of CampVoteSettingItem hold each choice's text, an optional member code and an optional photo;
 * photoMap, newVotePhotoList and delVotePhotoList track photo changes by row index. A nominating
 * mode replaces the rows with a bare count of slots. save() encodes title, rows and checkbox flags
 * into one string in the same field order that onCreateView parses, so loading and saving must
 * change together.
 */
package melvivio.stime.module.camp;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.reflect.TypeToken;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import melvivio.stime.module.BaseApp;
import melvivio.stime.module.R;
import melvivio.stime.module.camp.object.CampMember;
import melvivio.stime.module.main.BaseFragment;
import melvivio.stime.module.util.Debug;
import melvivio.stime.module.util.Define;
import melvivio.stime.module.util.HttpAsyncTask;
import melvivio.stime.module.util.SlangUtil;
import melvivio.stime.module.util.Util;
import melvivio.stime.module.util.WebActionCallerInterface;

public class CampVoteSettingActivity extends BaseFragment {
	private final static int PICK_FROM_GALLERY = 1;
	private EditText titleField;
	private LinearLayout itemArea, itemAddBtn;
	private CheckBox secretCheck, updateCheck, timeLimitCheck, resultCloseCheck, multiVoteCheck, rankVoteCheck, voteOpinionCheck, nominatingVoteCheck;
	private Button dateBtn, timeBtn;
	private Spinner multiVoteCnt;
	private View rankVoteArea, nominatingVoteArea;
	/**
	 * Visible choice rows in screen order; a row's index here is the key used in photoMap and in
	 * the saved item order.
	 */
	private ArrayList<CampVoteSettingItem> itemList = new ArrayList<>();
	/**
	 * selectIndex stays -1 until a row's photo icon is tapped and then names the row awaiting a
	 * gallery result; year to minute hold the close time shown on dateBtn and timeBtn, with month
	 * 0-based as in Calendar; multiCnt is the chosen multi-vote count.
	 */
	private int selectIndex = -1, checkLeftPadding =0, photoWidth=0, year, month, day, hour, minute, multiCnt;
	/**
	 * Cropped image file from the crop screen, deleted by clearCache once its thumbnail has been
	 * written.
	 */
	private File tmpFile;
	/**
	 * Row index to the photo reference written after "#&" in the saved item: a bare file name for
	 * a photo added here, or the stored entry whose name part carries a ':' suffix for one already
	 * on the server.
	 */
	private HashMap<Integer,String> photoMap = new HashMap<>();
	/**
	 * Photo files created on this screen; passed back with the vote together with
	 * delVotePhotoList, which collects the server entries the user removed.
	 */
	private ArrayList<File> newVotePhotoList = new ArrayList<>();
	private ArrayList<String> delVotePhotoList = new ArrayList<>();
	private String cafeNo;
	private Boolean isNominatingVote = false;
	private TextView nominatingVoteCnt;
	private ImageView nominatingVoteHelp;

	@Override
	public View onCreateView(LayoutInflater inflater,  ViewGroup container,  Bundle savedInstanceState) {
		// Arguments may carry a stored vote plus the photo lists from an earlier edit, so changes
		// made on repeated visits keep adding to the same lists.
		super.onCreateView(inflater,container,savedInstanceState);

		View v = inflater.inflate(R.layout.camp_vote_setting, container, false);

		String vote = null;
		String campHost = null;

		Bundle args = getArguments();
		if ( args != null ) {
			campHost = args.getString("campHost");
			vote = args.getString("vote");
			cafeNo = args.getString("cafeNo");
			delVotePhotoList = args.getStringArrayList("delPhoto");
			newVotePhotoList = (ArrayList<File>)args.getSerializable("newPhoto");
			requestCode = args.getInt("requestCode");
		}

		settingToolBar(v);

		// Must run before any addView, because each new row takes photoWidth as its image size.
		initForPhotoView();

		bindUIComponents(v);

		// Listeners are bound before the stored vote is applied, so the setChecked calls in the
		// init methods fire them and show or hide the matching areas; the time-limit listener
		// first sets tomorrow's defaults, and the init code then overwrites those with the stored
		// time.
		bindListeners();

		if (vote != null && !vote.isEmpty()) {
			// Field layout from save: 0 version, 1 title, 2 items joined by backticks, 3 and 4 the
			// two option flags, 5 close time in epoch seconds or empty, 6 view after close, 7
			// multi vote, 8 multi count, 9 rank, 10 opinion, 11 nominating; fields past index 4
			// are read only when present.
			String[] v1 = vote.split("::");

			titleField.setText(Define.voteDec(v1[1]));
			if(v1.length > 11 && v1[11].equals("1")){
				initNominatingVote(v1,campHost);
			}else{
				initDefaultVote(v1,campHost);
			}
		} else {
			// A new vote starts with three empty choice rows.
			for (int i = 0; i < 3; i++) {
				addView();
			}
		}

		return v;
	}

	private void settingToolBar(View v) {
		toolbar = (Toolbar) v.findViewById(R.id.toolbar);
		toolbar.setNavigationIcon(R.drawable.act_back);
		toolbar.setTitle("");
		toolbarTitle = (TextView) v.findViewById(R.id.toolbarTitle);
		toolbarTitle.setText(getString(R.string.vote));
		activity.setSupportActionBar(toolbar);
		activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		setHasOptionsMenu(true);
	}

	private void initForPhotoView() {
		int pad = Util.toPixel(5*2,activity);
		WindowManager wm = (WindowManager)activity.getSystemService(Context.WINDOW_SERVICE);
		Point size = new Point();
		Display display = wm.getDefaultDisplay();
		display.getSize(size);

		// Both sizes come from the display width less a 10 dp margin; if that margin came to 30 px
		// on a 1080 px wide screen, photos would be (1080 - 30) / 5 = 210 px wide.
		checkLeftPadding = (size.x -pad) /3;
		photoWidth  = (size.x - pad) /5;

	}

	private void bindUIComponents(View v) {
		titleField =  v.findViewById(R.id.title);
		itemArea =  v.findViewById(R.id.itemArea);
		itemAddBtn =  v.findViewById(R.id.itemAddBtn);
		secretCheck = v.findViewById(R.id.secretCheck);
		updateCheck = v.findViewById(R.id.updateCheck);
		resultCloseCheck = v.findViewById(R.id.resultCloseCheck);
		timeLimitCheck = v.findViewById(R.id.timeLimitCheck);
		dateBtn = v.findViewById(R.id.dateBtn);
		timeBtn = v.findViewById(R.id.timeBtn);
		multiVoteCheck = v.findViewById(R.id.multiVoteCheck);
		multiVoteCnt =  v.findViewById(R.id.multiVoteCnt);
		rankVoteArea =  v.findViewById(R.id.rankVoteArea);
		rankVoteCheck = v.findViewById(R.id.rankVoteCheck);
		voteOpinionCheck = v.findViewById(R.id.voteOpinionCheck);
		nominatingVoteArea =  v.findViewById(R.id.nominatingVoteArea);
		nominatingVoteCheck = v.findViewById(R.id.nominatingVoteCheck);
		nominatingVoteCnt = v.findViewById(R.id.nominatingVoteCnt);
		nominatingVoteHelp = v.findViewById(R.id.nominatingVoteHelp);

	}

	private void bindListeners() {
		// ADD VOTE ITEM LISTENER
		itemAddBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addView();
			}
		});

		// MULTI VOTE LISTENER
		multiVoteCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The count spinner stays hidden in nominating mode, where the count comes from
				// nominatingVoteCnt instead.
				if(buttonView.isChecked()){
					rankVoteArea.setVisibility(View.VISIBLE);
					if(!isNominatingVote){
						multiVoteCnt.setVisibility(View.VISIBLE);
					}
				}else{
					rankVoteArea.setVisibility(View.GONE);
					// Ranking only applies to multi votes, so turning multi vote off also clears
					// the rank option.
					rankVoteCheck.setChecked(false);
					if(multiVoteCnt.getVisibility() == View.VISIBLE){
						multiVoteCnt.setVisibility(View.GONE);
					}
				}
			}
		});

		// MULTI VOTE COUNT SPINNER LISTENER
		multiVoteCnt.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
				// The adapter holds Integer counts, so the chosen entry is unboxed directly into
				// multiCnt.
				multiCnt = (Integer)multiVoteCnt.getAdapter().getItem(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
			}
		});

		//NOMINATING VOTE LISTENER
		nominatingVoteCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(buttonView.isChecked()){
					isNominatingVote = true;
					nominatingVoteArea.setVisibility(View.VISIBLE);
					nominatingVoteCnt.setText("1");
					// Nominating mode has no fixed choices: every row is dropped, and photos this
					// screen added for those rows are taken out of newVotePhotoList so they are
					// not uploaded; the files stay on disk.
					itemArea.removeAllViews();
					itemList.clear();
					for (String p : photoMap.values()) {
						String photoName = p.substring(p.lastIndexOf("/") + 1);
						for (int i = 0; i < newVotePhotoList.size(); i++) {
							if (newVotePhotoList.get(i).getName().equals(photoName)) {
								newVotePhotoList.remove(i);
								break;
							}
						}
					}
					photoMap.clear();
					itemArea.setVisibility(View.GONE);
					itemAddBtn.setVisibility(View.GONE);

					// Nominating votes always collect opinions, so the option is forced on and
					// locked; multi vote is greyed out because the count popup sets it.
					voteOpinionCheck.setChecked(true);
					voteOpinionCheck.setEnabled(false);

					multiVoteCheck.setEnabled(false);
					multiVoteCheck.setTextColor(Color.parseColor("#c8c8c8"));
				}else{
					isNominatingVote = false;
					nominatingVoteCnt.setText("1");
					nominatingVoteArea.setVisibility(View.GONE);
					itemArea.setVisibility(View.VISIBLE);
					itemAddBtn.setVisibility(View.VISIBLE);

					if(voteOpinionCheck.isChecked()){
						voteOpinionCheck.setChecked(false);
					}
					voteOpinionCheck.setEnabled(true);

					if(multiVoteCheck.isChecked()){
						multiVoteCheck.setChecked(false);
					}
					multiVoteCheck.setEnabled(true);
					multiVoteCheck.setTextColor(Color.parseColor("#2c2c2c"));

					// Leaving nominating mode restores the three blank rows a new vote starts
					// with.
					for (int i = 0; i < 3; i++) {
						addView();
					}
				}
			}
		});
		nominatingVoteCnt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showNominatingVotePopup();
			}
		});
		nominatingVoteHelp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
				dialog.setTitle(getString(R.string.nominating_vote));
				dialog.setMessage(getString(R.string.nominating_vote_help1));
				dialog.setPositiveButton(activity.getString(R.string.agreement), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

				dialog.show();
			}
		});

		// VOTE CLOSE TIME LISTENER
		timeLimitCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Turning on the limit proposes the same clock time tomorrow; Calendar rolls day
				// 31 + 1 over into the next month.
				if (buttonView.isChecked()) {
					final Calendar calendar = Calendar.getInstance();
					calendar.setTimeInMillis(System.currentTimeMillis());
					calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) + 1);
					year = calendar.get(Calendar.YEAR);
					month = calendar.get(Calendar.MONTH);
					day = calendar.get(Calendar.DATE);
					hour = calendar.get(Calendar.HOUR_OF_DAY);
					minute = calendar.get(Calendar.MINUTE);

					dateBtn.setVisibility(View.VISIBLE);
					timeBtn.setVisibility(View.VISIBLE);

					dateBtn.setText("~ " + String.valueOf(year) + ". " + String.valueOf(month + 1) + ". " + String.valueOf(day) + " (" + dayOfWeek(year, month, day) + ")");

					// Minutes below 10 get a leading zero, so 14:05 shows as "14 : 05"; the hour
					// is not padded.
					if (minute >= 0 && minute < 10) {
						timeBtn.setText(String.valueOf(hour) + " : 0" + String.valueOf(minute));
					} else {
						timeBtn.setText(String.valueOf(hour) + " : " + String.valueOf(minute));
					}

					dateBtn.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
								@Override
								public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
									// The dialog parameters shadow the fields, so the fields are
									// named through the outer instance.
									CampVoteSettingActivity.this.year = year;
									CampVoteSettingActivity.this.month = month;
									CampVoteSettingActivity.this.day = dayOfMonth;
									dateBtn.setText("~ " + String.valueOf(CampVoteSettingActivity.this.year) + ". " + String.valueOf(CampVoteSettingActivity.this.month + 1) + ". " + String.valueOf(CampVoteSettingActivity.this.day) + " (" + dayOfWeek(CampVoteSettingActivity.this.year, CampVoteSettingActivity.this.month, CampVoteSettingActivity.this.day) + ")");
								}
							};

							DatePickerDialog dpDialog = new DatePickerDialog(activity, listener, year, month, day);
							dpDialog.show();
						}
					});

					timeBtn.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							TimePickerDialog.OnTimeSetListener listener = new TimePickerDialog.OnTimeSetListener() {
								@Override
								public void onTimeSet(TimePicker view, int hourOfDay, int min) {
									hour = hourOfDay;
									minute = min;
									if (minute >= 0 && minute < 10) {
										timeBtn.setText(String.valueOf(hour) + " : 0" + String.valueOf(minute));
									} else {
										timeBtn.setText(String.valueOf(hour) + " : " + String.valueOf(minute));
									}
								}
							};

							// The last argument makes the picker use a 12-hour clock, while the
							// chosen hour is still stored as 0 to 23.
							TimePickerDialog tpDialog = new TimePickerDialog(activity, listener, hour, minute, false);
							tpDialog.show();
						}
					});
				} else {
					// INVISIBLE rather than GONE keeps the row's layout stable; the stored date
					// and time are only used by save while the box is checked.
					dateBtn.setVisibility(View.INVISIBLE);
					timeBtn.setVisibility(View.INVISIBLE);
				}
			}
		});
	}

	private void initDefaultVote(String[] v1, String campHost){
		// Each entry reads "name[#u#memberCode][#&photo]", with the name passed through
		// Define.voteDec; for example "A#u#77#&p.jpg:1" gives name A, code 77 and a server photo.
		String[] plist = v1[2].split("`");

		//photo num for edittext tag index
		int photoIndex = 0;
		for (String p : plist) {
			if (!p.isEmpty()) {
				addView();

				String photoName = "";
				String ucode = "";
				boolean localPhoto = false;
				boolean friendUpdate = false;

				String[] pinfo = p.split("#&");
				String[] memberName = pinfo[0].split("#u#");
				String name = memberName[0];

				if(memberName.length > 1){
					ucode = memberName[1];
				}

				if(ucode != null && !ucode.isEmpty()){
					friendUpdate = true;
				}

				if (pinfo.length > 1) {
					// A photo reference with no ':' part is a local file under the image cache
					// directory; otherwise only the part before ':' is used to build a viewing URL
					// on campHost.
					String[] ph = pinfo[1].split(":");
					photoName = ph[0];

					//for photo delete
					photoMap.put(photoIndex, pinfo[1]);
					if (ph.length <= 1) {
						photoName = app.getImgCacheDir() + photoName;
						localPhoto = true;
					} else {
						photoName = String.format("%s://%s%s?fname=%s",
							BaseApp.getMetaData().getScheme(),
							campHost,
							BaseApp.getMetaData().getViewUrls("cafe_post_vote"),
							String.format("%s", photoName));
					}
				}

				itemList.get(photoIndex).setSelectUcode(ucode);
				itemList.get(photoIndex).setItem(Define.voteDec(name), photoName, localPhoto, friendUpdate);
				photoIndex++;
			}
		}

		// LEAST 3 VOTE ITEM
		while (itemList.size() < 3) {
			addView();
		}

		// 3 : secret, 4 : update, 5 : time limit, 6 : view after close
		if (v1[3].equals("1")) {
			secretCheck.setChecked(true);
		}

		if (v1[4].equals("1")) {
			updateCheck.setChecked(true);
		}

		if(v1.length> 5){
			if (!v1[5].isEmpty()) {
				timeLimitCheck.setChecked(true);

				dateBtn.setVisibility(View.VISIBLE);
				timeBtn.setVisibility(View.VISIBLE);

				final Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(Long.parseLong(v1[5]) * 1000);
				year = calendar.get(Calendar.YEAR);
				month = calendar.get(Calendar.MONTH);
				day = calendar.get(Calendar.DATE);
				hour = calendar.get(Calendar.HOUR_OF_DAY);
				minute = calendar.get(Calendar.MINUTE);

				dateBtn.setText("~ " + String.valueOf(year) + ". " + String.valueOf(month + 1) + ". " + String.valueOf(day) + " (" + dayOfWeek(year, month, day) + ")");

				if (minute >= 0 && minute < 10) {
					timeBtn.setText(String.valueOf(hour) + " : 0" + String.valueOf(minute));
				} else {
					timeBtn.setText(String.valueOf(hour) + " : " + String.valueOf(minute));
				}
			}

			if(v1.length > 6) {
				// 6: view after close
				if (v1[6].equals("1")) {
					resultCloseCheck.setChecked(true);
				}
			}
		}

		//MULTI VOTE CHECK
		if(v1.length > 9) {
			if (v1[7].equals("1")) {
				multiVoteCheck.setChecked(true);
				// Each addView rebuilds the spinner adapter, so the stored count is selected only
				// after every row exists; it matches the stored number against the entries' text.
				for (int k = 0; k < multiVoteCnt.getAdapter().getCount(); k++) {
					if (multiVoteCnt.getAdapter().getItem(k).toString().equals(v1[8])) {
						multiVoteCnt.setSelection(k);
					}
				}
			}

			if(v1[9].equals("1")){
				rankVoteCheck.setChecked(true);
			}
		}

		//OPINION VOTE CHECK
		if(v1.length > 10) {
			if (v1[10].equals("1")) {
				voteOpinionCheck.setChecked(true);
			}
		}
	}

	private void initNominatingVote(String[] v1, String campHost){
		// Fires the nominating listener, which clears the rows and locks the opinion option; the
		// lines after it repeat the layout state and replace the count that listener sets.
		nominatingVoteCheck.setChecked(true);

		String[] plist = v1[2].split("`");
		// The stored items for a nominating vote are the slot numbers save writes, so "0`1`2"
		// gives a count of 3.
		int cnt = plist.length;

		isNominatingVote = true;
		nominatingVoteArea.setVisibility(View.VISIBLE);
		itemArea.removeAllViews();
		itemList.clear();
		itemArea.setVisibility(View.GONE);
		itemAddBtn.setVisibility(View.GONE);

		multiVoteCheck.setEnabled(false);
		multiVoteCheck.setTextColor(Color.parseColor("#c8c8c8"));

		nominatingVoteCnt.setText(""+cnt);


		// 3 : secret, 4 : update, 5 : time limit, 6 : view after close
		if (v1[3].equals("1")) {
			secretCheck.setChecked(true);
		}

		if (v1[4].equals("1")) {
			updateCheck.setChecked(true);
		}

		if(v1.length> 5){
			if (!v1[5].isEmpty()) {
				timeLimitCheck.setChecked(true);

				dateBtn.setVisibility(View.VISIBLE);
				timeBtn.setVisibility(View.VISIBLE);

				final Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(Long.parseLong(v1[5]) * 1000);
				year = calendar.get(Calendar.YEAR);
				month = calendar.get(Calendar.MONTH);
				day = calendar.get(Calendar.DATE);
				hour = calendar.get(Calendar.HOUR_OF_DAY);
				minute = calendar.get(Calendar.MINUTE);

				dateBtn.setText("~ " + String.valueOf(year) + ". " + String.valueOf(month + 1) + ". " + String.valueOf(day) + " (" + dayOfWeek(year, month, day) + ")");

				if (minute >= 0 && minute < 10) {
					timeBtn.setText(String.valueOf(hour) + " : 0" + String.valueOf(minute));
				} else {
					timeBtn.setText(String.valueOf(hour) + " : " + String.valueOf(minute));
				}
			}

			if(v1.length > 6) {
				// 6: view after close
				if (v1[6].equals("1")) {
					resultCloseCheck.setChecked(true);
				}
			}
		}

		//MULTI VOTE CHECK
		if(v1.length > 9) {
			if (v1[7].equals("1")) {
				multiVoteCheck.setChecked(true);
				// Restores the normal colour because a stored multi vote here means the count was
				// above one.
				multiVoteCheck.setTextColor(Color.parseColor("#2c2c2c"));
			}

			if(v1[9].equals("1")){
				rankVoteCheck.setChecked(true);
			}
		}

		//OPINION VOTE CHECK
		if(v1.length > 10) {
			if (v1[10].equals("1")) {
				voteOpinionCheck.setChecked(true);
			}
		}

	}

	private void addView() {
		final CampVoteSettingItem item = new CampVoteSettingItem(activity);
		// Numbers rows from 1 in the order they are added.
		item.setNo(itemList.size() + 1);
		item.setImageSize(photoWidth);

		item.getPhotoIcon().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Remembered so onFragmentResult knows which row the cropped photo belongs to; the
				// pick result comes back through the host activity.
				selectIndex = itemList.indexOf(item);

				//going to gallery
				Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				i.setType("image/*");
				activity.startActivityForResult(i, PICK_FROM_GALLERY);
			}
		});

		item.getItemPhoto().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the photo itself removes it from the row.
				int index = itemList.indexOf(item);
				itemList.get(index).removeImage();

				String photoName = null;
				if (photoMap.get(index) != null) {
					photoName = photoMap.get(index).substring(photoMap.get(index).lastIndexOf("/") + 1);
					// Only server photos, whose reference has a ':' part, are queued for deletion;
					// a photo added on this screen is instead deleted from disk and dropped from
					// the upload list.
					if (delVotePhotoList != null && photoName.split(":").length > 1) {
						delVotePhotoList.add(photoMap.get(index));
					}

					//remove new photo
					for (int i = 0; i < newVotePhotoList.size(); i++) {
						if (newVotePhotoList.get(i).getName().equals(photoName)) {
							newVotePhotoList.get(i).delete();  // delete file
							newVotePhotoList.remove(i);
							break;
						}
					}

					photoMap.remove(index);
				}
			}
		});

		item.getAutoItemField().addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
				String fstr = item.getAutoItemField().getText().toString().trim();
				// A search runs only when the trimmed text is exactly one character, so typing
				// further letters filters the suggestions already loaded rather than searching
				// again.
				if(!fstr.isEmpty() && fstr.length() == 1){
					searchMemberList(item,fstr);
				}
			}
		});

		item.getAutoItemField().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, final View view, int i, long l) {
				// Picking a suggested member fills the row with the member's name and profile
				// thumbnail and records the member code, which save appends after "#u#".
				CampMember searchMemberData = item.getSearchMemberData(i);
				final String image =
					Util.getProfileThumbUrl(
						BaseApp.getMetaData(),
						searchMemberData.getCode()
					);
				item.setItem(searchMemberData.getCampUname(),
					image,
					false,
					true);
				item.setSelectUcode(searchMemberData.getCode());

				//IMAGE SAVE TO FILE
				final File tmp;
				try {
					SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
					// Timestamped to the second, so two files made within the same second share a
					// name.
					tmp = new File(app.getImgCacheDir()+"/" + format.format(new Date(System.currentTimeMillis())) + ".jpg");
					Glide.with(view)
							.asBitmap()
							.load(image)
							.into(new CustomTarget<Bitmap>() {
								@Override
								public void onResourceReady(@NonNull final Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
									try
									{
										Util.saveBitmapToFile(resource,tmp);
										clearCache();
										// The row index is looked up again inside the callback
										// because the download finishes later.
										if (photoMap.get(itemList.indexOf(item)) != null) {
											String photoName = photoMap.get(itemList.indexOf(item));
											//remove new photo
											for (int i = 0; i < newVotePhotoList.size(); i++) {
												if (newVotePhotoList.get(i).getName().equals(photoName)) {
													newVotePhotoList.remove(i);
												}
											}
											photoMap.remove(itemList.indexOf(item));
										}

										// The downloaded thumbnail becomes the row's new photo and
										// is uploaded like a gallery pick.
										newVotePhotoList.add(tmp);
										photoMap.put(itemList.indexOf(item), tmp.getName());
									}catch (Exception e){
										Debug.err(e);
									}

								}
								@Override
								public void onLoadCleared(@Nullable Drawable placeholder) {}
							});
				}catch (Exception e){
					Debug.err(e);
				}
			}
		});

		itemArea.addView(item);
		itemList.add(item);

		//SPINNER
		if (itemList != null && !itemList.isEmpty()) {
			ArrayList<Integer> array = new ArrayList<>();
			for(int i = itemList.size(); i > 1; i--)	{
				array.add(0,i);
			}
			ArrayAdapter dataAdapter= new ArrayAdapter<>(activity, R.layout.multivote_spinner, array);
			multiVoteCnt.setAdapter(dataAdapter);
		}
	}

	public void showNominatingVotePopup() {
		AlertDialog.Builder linkAdd = new AlertDialog.Builder(activity);
		linkAdd.setTitle(getString(R.string.nominating_vote));
		linkAdd.setMessage(getString(R.string.enter_number_votes_available));

		LayoutInflater inflater = getLayoutInflater();
		View v = inflater.inflate(R.layout.camp_link_dlg, (ViewGroup)activity.findViewById(R.id.dlgArea));

		final EditText linkField = (EditText)v.findViewById(R.id.linkText);
		linkField.setInputType(InputType.TYPE_CLASS_NUMBER);
		linkField.setHint(getString(R.string.vote_count));

		linkAdd.setView(v);
		// The positive button gets its listener only after show(), so a tap runs the check below
		// without the dialog closing by itself, letting the dialog stay open on bad input.
		linkAdd.setPositiveButton(R.string.ok,null);
		final AlertDialog dialog = linkAdd.create();

		dialog.show();
		Util.showKeyboard(linkField);
		dialog.setCancelable(false);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Util.hideKeyboard(linkField);
				String link = linkField.getText().toString();
				nominatingVoteCnt.setText(link);

				if(!link.isEmpty() && Integer.parseInt(link) > 0){

					// More than one nominee per voter means a multi vote, so the multi-vote box
					// follows the count.
					if(Integer.parseInt(link) > 1){
						multiVoteCheck.setChecked(true);

						multiVoteCheck.setTextColor(Color.parseColor("#2c2c2c"));
					}else{
						multiVoteCheck.setChecked(false);

						multiVoteCheck.setTextColor(Color.parseColor("#c8c8c8"));
					}

					Handler handler = new Handler();
					// Closing is delayed by 100 ms so the keyboard can hide first.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							dialog.dismiss();
						}
					}, 100);
				} else{
					alert(getString(R.string.plz_enter_above_one));
				}
			}
		});
	}

	private String dayOfWeek(int year, int month, int day){
		String day_of_week = null;
		final Calendar calendar = Calendar.getInstance();
		// month is 0-based as in Calendar, so (2024, 0, 1) is the first of January.
		calendar.set(year,month,day);
		switch (calendar.get(Calendar.DAY_OF_WEEK)){
			case Calendar.SUNDAY:
				day_of_week = getString(R.string.sunday);
				break;
			case Calendar.MONDAY:
				day_of_week = getString(R.string.monday);
				break;
			case Calendar.TUESDAY:
				day_of_week = getString(R.string.tuesday);
				break;
			case Calendar.WEDNESDAY:
				day_of_week = getString(R.string.wednesday);
				break;
			case Calendar.THURSDAY:
				day_of_week = getString(R.string.thursday);
				break;
			case Calendar.FRIDAY:
				day_of_week = getString(R.string.friday);
				break;
			case Calendar.SATURDAY:
				day_of_week = getString(R.string.saturday);
				break;
		}
		return  day_of_week;
	}

		@Override
	public void onFragmentResult(int same_requestCode, int resultCode, Bundle data, Intent intent) {
		Debug.err("REQ:"+same_requestCode+",BUNDLE:"+data+",INTENT:"+intent);

		// gallery pick starts the crop, crop result becomes the item photo
		switch (same_requestCode) {
			case PICK_FROM_GALLERY: {
				// A gallery pick is sent on to the crop screen at a 1:1 ratio; its result returns
				// under the crop request code.
				CropImage.activity(intent.getData())
						.setAspectRatio(1, 1)
						.setGuidelines(CropImageView.Guidelines.ON)
						.start(activity);
				break;
			}
			case CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE:{
				try {
					CropImage.ActivityResult cropResult = CropImage.getActivityResult(intent);
					Uri resultUri = cropResult.getUri();

					tmpFile = new File(resultUri.getPath());

					SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
					File tmp =  new File(app.getImgCacheDir()+"/" + format.format(new Date(System.currentTimeMillis())) + ".jpg");

					// The cropped file is shrunk to a 500 x 500 thumbnail, saved under a
					// timestamped name in the image cache, and the crop output is then deleted.
					Bitmap thumb = Util.makeThumb(tmpFile, 500, 500);

					Util.saveBitmapToFile(thumb,tmp);
					clearCache();
					itemList.get(selectIndex).setImage(thumb);

					newVotePhotoList.add(tmp);
					// A bare file name with no ':' part marks the photo as local when the vote is
					// reloaded.
					photoMap.put(selectIndex, tmp.getName());

				}catch (Exception e){
					Debug.err(e);
				}
				break;
			}
		}
	}

	private void save() {
		String limit = "";
		String title = titleField.getText().toString().trim();

		// Stops without saving when the title or any choice trips the word filter.
		if(SlangUtil.checkSlangTxt(title)){
			toast(R.string.alert_word_filter);
			return;
		}

		String items ="";
		title = Define.voteEnc(title);

		for (int i = 0; i < itemList.size(); i++) {
			String item = itemList.get(i).getAutoItemField().getText().toString().trim();
			if(SlangUtil.checkSlangTxt(item)){
				toast(R.string.alert_word_filter);
				return;
			}
			item = Define.voteEnc(item);

			//UCODE and PHOTO APPEND
			if(!itemList.get(i).getSelectUcode().isEmpty()){
				item += "#u#"+ itemList.get(i).getSelectUcode();
			}
			if(photoMap.get(i) != null )
				item += "#&" + photoMap.get(i);

			// Entries that come out empty are skipped, so no empty segment appears between
			// backticks.
			if (!item.isEmpty()) {
				if (!items.isEmpty()) items += "`";
				items += item;
			}
		}

		// A nominating vote discards row text and saves slot numbers instead: a count of 3 gives
		// "0`1`2" and also becomes multiCnt.
		if(isNominatingVote){
			multiCnt = Integer.parseInt(nominatingVoteCnt.getText().toString());

			items = "";
			String cntStr = "";
			for(int i = 0; i < multiCnt; i++){
				cntStr = ""+i;
				if(!cntStr.isEmpty()){
					if(!items.isEmpty()) items += "`";
					items += cntStr;
				}
			}
		}

		if (!title.isEmpty() && !items.isEmpty()) {
			String edit = secretCheck.isChecked() ? "1" : "0";
			String secret = updateCheck.isChecked() ? "1" : "0";
			String viewAfterClose = resultCloseCheck.isChecked() ? "1" : "0";


			String multiVote = multiVoteCheck.isChecked() ? "1" : "0";
			// The count is saved as 0 whenever multi vote is off.
			if(!multiVoteCheck.isChecked()){
				multiCnt = 0;
			}
			String rankVote = rankVoteCheck.isChecked() ? "1" : "0";
			String voteOpinion = voteOpinionCheck.isChecked() ? "1" : "0";
			String nominatingVote = nominatingVoteCheck.isChecked() ? "1" : "0";

			if (timeLimitCheck.isChecked()) {
				Calendar calendar = Calendar.getInstance();
				// Seconds are left as they are, and the result must lie in the future; it is saved
				// as whole epoch seconds, matching the "* 1000" used when loading.
				calendar.set(year, month, day, hour, minute);
				Long mills = calendar.getTimeInMillis();
				//check mills
				if (System.currentTimeMillis() > mills) {
					toast(R.string.vote_not_setTime);
					return;
				}
				limit = String.valueOf(mills / 1000);
			}

			// Field order here must match the indexes read in onCreateView and the init methods.
			String vote = "1::" + title + "::" + items + "::" + edit + "::" + secret + "::" + limit + "::" + viewAfterClose + "::" + multiVote + "::" + multiCnt + "::" + rankVote + "::" + voteOpinion + "::" + nominatingVote;

			Debug.err("Vote result: " + vote);

			Bundle data = new Bundle();
			data.putString("vote", vote);
			data.putSerializable("newPhoto",newVotePhotoList);
			data.putStringArrayList("delPhoto",delVotePhotoList);
			// The new vote string goes back with both photo lists, so the caller can upload and
			// delete files after saving.
			activity.setResultOK(this, requestCode, data);

			toast(R.string.item_add_success);
			onBack();

		} else {
			toast(R.string.plz_enter_content);
		}
	}


	public void searchMemberList(final CampVoteSettingItem tmpItem, final String fstr){

		if(app.metaDataExist()) {
			final String url = BaseApp.getMetaData().getCampUserActionUrl();
			// The response is parsed as a list of string maps, each turned into a CampMember.
			Type typeArrayList = new TypeToken<ArrayList<HashMap<String, String>>>() {
			}.getType();
			final String[] param = {
				"mode", "search",
				"cafeNo", cafeNo,
				"fstr", fstr
			};

			showLoadingDlg();

			new HttpAsyncTask().run(url, param, null, -1, typeArrayList, new WebActionCallerInterface() {
				@Override
				public void completed(Object returnObj, String httpOrgResult) {
					hideLoadingDlg();
					try{
						ArrayList<HashMap<String, String>> arMapStr = (ArrayList<HashMap<String, String>>)returnObj;
						ArrayList<CampMember> searchMembers = new ArrayList<>();

						// An empty result leaves the row's current suggestions in place.
						if(!arMapStr.isEmpty()){
							for(HashMap<String, String> mapStr : arMapStr){
								searchMembers.add(new CampMember(mapStr));
							}
							tmpItem.setAutoItemField(activity,searchMembers);
						}
					} catch (Exception e) {
						Debug.err(e);
						error();
						errorLog(e.getClass().getName() + ":" + e.getMessage() + " -> " + e.getStackTrace()[0].toString(), httpOrgResult);
					}
				}

				@Override
				public void failed() {
					hideLoadingDlg();
				}

				@Override
				public void error() {
					hideLoadingDlg();
					toast(R.string.temporary_cannot_connect);
				}

				@Override
				public void errorLog(String errMessage, String response) {
					// param[1] is the "search" mode value, logged along with the URL and the raw
					// response.
					app.saveErrorLog(activity, response, url, param[1], errMessage);
				}
			});
		}
	}

	private void clearCache(){
		// Deletes the crop output only if it exists as a file.
		if(tmpFile != null && tmpFile.isFile()) tmpFile.delete();
	}

	@Override
	public void onBack(){
		Util.hideKeyboard(titleField);
		activity.fragmentFinish(this);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		menu.findItem(R.id.save).setVisible(true);
		menu.findItem(R.id.newPost).setVisible(false);
		menu.findItem(R.id.edit).setVisible(false);
		menu.findItem(R.id.del).setVisible(false);
		menu.findItem(R.id.restore).setVisible(false);
		menu.findItem(R.id.playWriteMore).setVisible(false);
		menu.findItem(R.id.inviteMore).setVisible(false);
		menu.findItem(R.id.moveToCamp).setVisible(false);
		menu.findItem(R.id.rightMenuOpen).setVisible(false);
		menu.findItem(R.id.campPostSearch).setVisible(false);

		super.onPrepareOptionsMenu(menu);
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Menu events also reach fragments below this one, so only the fragment on top acts on
		// them; returning false lets the event go on to others.
		if (!(activity.getTopFragment() instanceof CampVoteSettingActivity)) {
			return false;
		}

		int itemId = item.getItemId();
		if (itemId == R.id.save) {
			save();
		} else if (itemId == android.R.id.home) {
			onBack();
		}
		return true;
	}
}
