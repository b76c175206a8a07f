/*
 * Lets the user pick a date range, a device and sometimes a record count, then hands them back to
 * the calling screen as a search request. onCreate binds the views and reads the caller's "from"
 * extra. That value decides whether the count slider is shown, where the device list comes from
 * and which result type is built. setViewsInitValue seeds both dates inside the current month and
 * wires two DatePickerDialogs whose listeners rewrite each other's dates. It then fills the device
 * spinner. The search button packs the choices into a Serializable under "bunble1", sets RESULT_OK
 * and finishes.
 */
package com.zentalix.zb.supereye.v2;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.zentalix.zb.bean.box;
import com.zentalix.zb.http.vo.AlterboxAlarminfoReq;
import com.zentalix.zb.http.vo.AlterboxListResp;
import com.zentalix.zb.http.vo.DevicelistResp;
import com.zentalix.zb.supereye.v2.abs.SuperTopTitleActivity;
import com.zentalix.zb.supereye.v2.subview.FtpPictureActivity;
import com.zentalix.zb.supereye.v2.subview.FtpRecordActivity;
import com.zentalix.zb.supereye.v2.vo.AlarmBoxAlertInfoPage;
import com.zentalix.zb.supereye.v2.vo.AlertSearchVo;
import com.zentalix.zb.util.DateUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.litepal.crud.DataSupport;

public class AlertSearchPage extends SuperTopTitleActivity {

	// 开始时间
	private TextView startDate;
	/**
	 * startDateCal and endDateCal hold the picked dates, while the TextViews show them as
	 * yyyy-MM-dd; the result is built from the TextView text, not from the calendars.
	 */
	private Calendar startDateCal;
	// 结束时间
	private TextView endDate;
	private Calendar endDateCal;
	// 选择查询文本框
	private Spinner devices;
	/**
	 * Simple class name of the calling screen, taken from the "from" extra; it stays empty when
	 * the intent has no extras, so every equals check below fails and the count panel stays
	 * hidden.
	 */
	private String from = "";
	// 选择日期控件
	private DatePickerDialog startdialog;
	/**
	 * enddialog is rebuilt each time a start date is picked, so the end picker then opens in the
	 * chosen month.
	 */
	private DatePickerDialog enddialog;
	// 查询按钮
	private Button btnSearch;
	/**
	 * Spinner labels: index 0 is the "all devices" placeholder and index i names the device or box
	 * at list position i-1; with 2 devices the array has length 3.
	 */
	private String[] names;
	/**
	 * Box list passed in by the alarm-box caller, kept so the search handler can map the selected
	 * spinner entry back to a box id.
	 */
	private AlterboxListResp alterboxListResp;

	/**
	 * seekBar is only looked up when the count panel is shown, and each later read of it sits
	 * behind a from check for one of those same callers.
	 */
	private SeekBar seekBar;
	private TextView textViewCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alert_search_page);
		initTop("返回", "报警查询", "");

		// Order matters: the view fields and from must be set before setViewsInitValue, which
		// branches on from and installs the button listener.
		initField4Views();

		setViewsInitValue();
	}

	/**
	 * 获得控件对象
	 */
	private void initField4Views() {

		startDate = (TextView) findViewById(R.id.startDate);
		endDate = (TextView) findViewById(R.id.endDate);
		devices = (Spinner) findViewById(R.id.devices);
		btnSearch=(Button)findViewById(R.id.btn_search);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			from = bundle.getString("from");
		}
		// Only these four callers get the record-count slider.
		if (from.equals(AlertInfoListPage.class.getSimpleName())
				|| from.equals(AlarmBoxAlertInfoPage.class.getSimpleName())
				|| from.equals(FtpPictureActivity.class.getSimpleName())
				|| from.equals(FtpRecordActivity.class.getSimpleName())) {
			findViewById(R.id.LinearLayout_3).setVisibility(View.VISIBLE);
			seekBar = (SeekBar) findViewById(R.id.seekBar);
			textViewCount = (TextView) findViewById(R.id.textViewcount);
			// The layout text carries a {count} placeholder that is filled with the initial
			// progress; after the first slider move the whole label is replaced.
			textViewCount.setText(textViewCount.getText().toString()
					.replace("{count}", ("(" + seekBar.getProgress() + ")")));
			seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {

				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {

				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					textViewCount.setText("查询(" + progress + ")条记录");
				}
			});
		}

	}

	private void setViewsInitValue() {
		// Only the day is changed, so opening the page on 2024-05-17 gives a start of 2024-05-01.
		startDateCal = Calendar.getInstance();
		startDateCal.set(Calendar.DAY_OF_MONTH, 1);// 月的第一天
		startDate = (TextView) findViewById(R.id.startDate);
		startDate
				.setBackgroundResource(android.R.drawable.editbox_background_normal);
		startDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					startdialog.show();
				} catch (Exception e) {
				}
			}
		});

		// ===============end date===================
		DatePickerDialog.OnDateSetListener endDateSetListener = new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				// endDateCal takes the picked date before validation, so a rejected pick still
				// changes the calendar while the label keeps its old text.
				endDateCal.set(year, monthOfYear, dayOfMonth);
				if (updateDateChooseView()) {
					endDate.setText(DateFormat.format("yyyy-MM-dd", endDateCal));
				}
			}
		};
		// ===============start date===================
		startDate.setText(DateFormat.format("yyyy-MM-dd", startDateCal));
		DatePickerDialog.OnDateSetListener startDateSetListener = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				// DatePicker months are 0-based; adding one makes monthOfYear a calendar month 1
				// to 12 for the switch and the string below, hence the -1 whenever it goes back
				// into a Calendar.
				monthOfYear = monthOfYear + 1;
				startDateCal.set(year, monthOfYear - 1, dayOfMonth);// month索引从0开始，所以要-1
				startDate.setText(DateFormat.format("yyyy-MM-dd", startDateCal));

				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
				String formatdate = sdf.format(new Date());
				// 月份补零，与"yyyy-MM"格式一致
				String pickedMonth = year + "-" + (monthOfYear < 10 ? "0" + monthOfYear : "" + monthOfYear);
				if (formatdate.equals(pickedMonth)) {
					// 设置日期
					SimpleDateFormat fendDate = new SimpleDateFormat(
							"yyyy-MM-dd");
					// When the picked month is the current month, the end date becomes today.
					formatdate = fendDate.format(new Date());
					endDate.setText(formatdate);
				} else {
					// For any other month the end date becomes the last day of the picked month.
					switch (monthOfYear) {
					case 1:
					case 3:
					case 5:
					case 7:
					case 8:
					case 10:
					case 12:
						endDateCal.set(year, monthOfYear - 1, 31);
						endDate.setText(DateFormat.format("yyyy-MM-dd",
								endDateCal));
						break;
					case 2:
						// Gregorian leap rule: 2024 gives Feb 29, 1900 gives 28 and 2000 gives 29.
						if (((year % 4 == 0) && (year % 100 != 0))
								|| (year % 400 == 0)) {
							endDateCal.set(year, monthOfYear - 1, 29);
							endDate.setText(DateFormat.format("yyyy-MM-dd",
									endDateCal));
						} else {
							endDateCal.set(year, monthOfYear - 1, 28);
							endDate.setText(DateFormat.format("yyyy-MM-dd",
									endDateCal));
						}
						break;
					case 4:
					case 6:
					case 9:
					case 11:
						endDateCal.set(year, monthOfYear - 1, 30);
						endDate.setText(DateFormat.format("yyyy-MM-dd",
								endDateCal));
						break;
					}
				}

				// Rebuilds the end picker so it opens on the picked month, at day min(30, the
				// value getMonthMaxDay returns for that month).
				enddialog = new DatePickerDialog(AlertSearchPage.this,
						endDateSetListener, year, monthOfYear - 1, Math.min(30, DateUtil.LeapYearUtil.getMonthMaxDay(year, monthOfYear)));
			}
		};

		startdialog = new DatePickerDialog(AlertSearchPage.this,
				startDateSetListener, startDateCal.get(Calendar.YEAR),
				startDateCal.get(Calendar.MONTH),
				startDateCal.get(Calendar.DAY_OF_MONTH));

		// Default end date is today plus one day, unless today's day is not below the
		// getMonthMaxDay value for the 1-based month. In that case it stays today: the 15th
		// becomes the 16th, while May 31 stays the 31st. Both defaults therefore fall in the same
		// month, which updateDateChooseView requires.
		endDateCal = Calendar.getInstance();

		int year = endDateCal.get(Calendar.YEAR);
		int month = endDateCal.get(Calendar.MONTH);
		int currentDay = endDateCal.get(Calendar.DAY_OF_MONTH);
		int maxDay = DateUtil.LeapYearUtil.getMonthMaxDay(year, month + 1);
		if (currentDay < maxDay) {
			currentDay += 1;
		}
		endDateCal.set(Calendar.DAY_OF_MONTH, currentDay);
		endDate = (TextView) findViewById(R.id.endDate);
		endDate.setBackgroundResource(android.R.drawable.editbox_background_normal);
		endDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				enddialog.show();
			}
		});

		endDate.setText(DateFormat.format("yyyy-MM-dd", endDateCal));

		// Initial end picker; a start-date pick replaces it.
		enddialog = new DatePickerDialog(AlertSearchPage.this,
				endDateSetListener, endDateCal.get(Calendar.YEAR),
				endDateCal.get(Calendar.MONTH),
				endDateCal.get(Calendar.DAY_OF_MONTH));

		/**
		 * 设备,从设备列表中查用户下设备
		 */
		if (from.equals(AlarmBoxAlertInfoPage.class.getSimpleName())) {
			// Alarm-box callers pass their box list in the extras as "reqAlterBoxList"; each label
			// is name(id).
			alterboxListResp = (AlterboxListResp) getIntent().getExtras()
					.getSerializable("reqAlterBoxList");
			names = new String[alterboxListResp.getBoxs().size() + 1];
			names[0] = "请选择设备(默认全部)";
			for (int i = 1; i < names.length; i++) {
				box resp = alterboxListResp.getBoxs().get(i - 1);
				names[i] = resp.getBox_name() + "(" + resp.getBox_id() + ")";
			}
			setDevices();
		} else {

			// Other callers read every DevicelistResp stored locally through LitePal; with an
			// empty table the spinner holds only the placeholder.
			List<DevicelistResp> deviceList = DataSupport
					.findAll(DevicelistResp.class);
			names = new String[deviceList.size() + 1];
			names[0] = "请选择设备(默认全部)";
			for (int i = 1; i < names.length; i++) {
				DevicelistResp resp = deviceList.get(i - 1);
				names[i] = resp.getName() + "(" + resp.getDeviceid() + ")";
			}
			ArrayAdapter<String> chooseIDAdapter = new ArrayAdapter<String>(
					this, android.R.layout.simple_spinner_item, names);

			chooseIDAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			devices.setAdapter(chooseIDAdapter);
			btnSearch.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (from.equals(AlarmBoxAlertInfoPage.class
							.getSimpleName())) {
						AlterboxAlarminfoReq alterboxAlarminfoReq = new AlterboxAlarminfoReq();
						alterboxAlarminfoReq.setStartDate(startDate.getText()
								.toString());
						alterboxAlarminfoReq.setEndDate(endDate.getText()
								.toString());
						alterboxAlarminfoReq.setBox_id(devices
								.getSelectedItem().toString());
						alterboxAlarminfoReq.setPageSize(seekBar.getProgress()
								+ "");
						alterboxAlarminfoReq.setPageNo("1");
						Bundle bundle = new Bundle();
						bundle.putSerializable("bunble1", alterboxAlarminfoReq);
						Intent intent = new Intent();
						intent.putExtras(bundle);
							setResult(RESULT_OK, intent);
							finish();
					} else {
						AlertSearchVo vo = new AlertSearchVo();
						List<DevicelistResp> devices = DataSupport
								.findAll(DevicelistResp.class);//在库表中查找数据

						// With no stored devices nothing is returned and the page stays open.
						if (devices.size() > 0) {
							if (AlertSearchPage.this.devices
									.getSelectedItemPosition() == 0) {
								vo.setDeviceid("");//默认全部设备
							} else {
								// Position 0 means all devices; otherwise position-1 indexes the
								// freshly read table, which lines up with the labels only if the
								// table order is the same as when they were built.
								DevicelistResp resp = devices
										.get(AlertSearchPage.this.devices
												.getSelectedItemPosition() - 1);
								vo.setDeviceid(resp.getDeviceid());
							}// 设置请求的报警设备ID

							vo.setSdate(startDate.getText().toString());
							vo.setEdate(endDate.getText().toString());

							if (from.equals(AlertInfoListPage.class
									.getSimpleName())
									|| from.equals(FtpPictureActivity.class
											.getSimpleName())
									|| from.equals(FtpRecordActivity.class
											.getSimpleName())) {
								// Count is set only for these three callers.
								vo.setCount(seekBar.getProgress());
							}
							Intent intent = new Intent();
							Bundle bundle = new Bundle();
							bundle.putSerializable("bunble1", vo);
							intent.putExtras(bundle);
								setResult(RESULT_OK, intent);
								finish();
						}
					}
				}
			});
		}
	}

	/**
	 * Binds names to the spinner and installs the search handler for the alarm-box caller; it is
	 * called only after names has been filled from the box list.
	 */
	private void setDevices() {
		ArrayAdapter<String> chooseIDAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, names);

		chooseIDAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		devices.setAdapter(chooseIDAdapter);

		btnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (from.equals(AlarmBoxAlertInfoPage.class.getSimpleName())) {
					AlterboxAlarminfoReq alterboxAlarminfoReq = new AlterboxAlarminfoReq();
					alterboxAlarminfoReq.setStartDate(startDate.getText()
							.toString());
					alterboxAlarminfoReq.setEndDate(endDate.getText()
							.toString());

					// The placeholder is detected by its label text. ArrayAdapter item ids equal
					// positions, so id-1 indexes getBoxs(): selecting the third entry (position 2)
					// sends the box at index 1.
					if (!devices.getSelectedItem().toString()
							.equals("请选择设备(默认全部)")) {
						alterboxAlarminfoReq.setBox_id(alterboxListResp
								.getBoxs()
								.get(Integer.parseInt(""
										+ devices.getSelectedItemId()) - 1)
								.getBox_id());
					} else {
						alterboxAlarminfoReq.setBox_id("");
					}

					// The slider value is sent as the page size text, with the page fixed at "1".
					alterboxAlarminfoReq.setPageSize(seekBar.getProgress()
							+ "");
					alterboxAlarminfoReq.setPageNo("1");
					Bundle bundle = new Bundle();
					bundle.putSerializable("bunble1", alterboxAlarminfoReq);
					Intent intent = new Intent();
					intent.putExtras(bundle);

					setResult(RESULT_OK, intent);
					finish();
				} else {
					AlertSearchVo vo = new AlertSearchVo();
					List<DevicelistResp> devices = DataSupport
							.findAll(DevicelistResp.class);//在库表中查找数据

					// Same flow as the local-device branch in setViewsInitValue: an empty table
					// returns nothing, and position 0 sends an empty id.
					if (devices.size() > 0) {
						if (AlertSearchPage.this.devices
								.getSelectedItemPosition() == 0) {
							vo.setDeviceid("");//默认全部设备
						} else {
							DevicelistResp resp = devices
									.get(AlertSearchPage.this.devices
											.getSelectedItemPosition() - 1);
							vo.setDeviceid(resp.getDeviceid());
						}// 设置请求的报警设备ID

						vo.setSdate(startDate.getText().toString());
						vo.setEdate(endDate.getText().toString());

						if (from.equals(AlertInfoListPage.class
								.getSimpleName())
								|| from.equals(FtpPictureActivity.class
										.getSimpleName())
								|| from.equals(FtpRecordActivity.class
										.getSimpleName())) {
							vo.setCount(seekBar.getProgress());
						}
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putSerializable("bunble1", vo);
						intent.putExtras(bundle);

						setResult(RESULT_OK, intent);
						finish();
					}
				}
			}
		});
	}

	@Override
	public void rightClikListener() {

	}

	@Override
	public void centerClikListener() {

	}

	/**
	 * Accepts the range only when both dates share year and month and the end day is not before
	 * the start day; otherwise it shows a tip and returns false. With a start of 05-10, an end of
	 * 05-10 passes, 05-09 is rejected for order and 06-01 is rejected for month.
	 */
	private boolean updateDateChooseView() {
		boolean isDateOK = false;
		int sd = startDateCal.get(Calendar.DAY_OF_MONTH);// 开始日期—日
		int ed = endDateCal.get(Calendar.DAY_OF_MONTH);// 结束日期—日
		int sm = startDateCal.get(Calendar.MONTH);// 开始日期—月
		int em = endDateCal.get(Calendar.MONTH);// 结束日期—月
		int sy = startDateCal.get(Calendar.YEAR);// 开始日期—年
		int ey = endDateCal.get(Calendar.YEAR);// 结束日期—年

		if (sm == em && sy == ey) {
			if (ed < sd) {
				showToolTipText("结束日期必须在开始日期之后");
			} else {
				isDateOK = true;
			}
		} else {
			showToolTipText("必须选择同一月份");
		}
		return isDateOK;
	}
}
