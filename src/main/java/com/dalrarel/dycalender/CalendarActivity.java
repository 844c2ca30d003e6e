/*
 * Shows a month grid of days and, for one chosen day, almanac details read by date from a local
 * database. onCreate binds the views, takes today's date into year_c, month_c and day_c, builds a
 * CalendarView adapter and fills the detail panel for today. The arrow buttons shift the static
 * jumpMonth offset and rebuild the adapter. A grid tap or the date picker sends a day to
 * setHuangLiData. The title and the detail panel read the shown year and month back from
 * calAdapter, so the adapter is always replaced before they are refreshed. onCreate starts an
 * update check when a network is available.
 */
package com.dalrarel.dycalender;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.dalrarel.dycalender.utils.DateUtils;
import com.dalrarel.dycalender.utils.HuangliDB;
import com.dalrarel.dycalender.utils.Lunar;
import com.dalrarel.dycalender.utils.Solar24Terms;
import com.dalrarel.dycalender.utils.UpdateHelper;
import com.dalrarel.dycalender.view.CalendarView;
import com.dalrarel.dycalender.view.DatePickerDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CalendarActivity extends Activity implements View.OnFocusChangeListener {
	private static String TAG = "CalendarActivity";

	private TextView mHyear, month_EN, mDay, month_CN, lunar_year, lunar_month,
			week_en, week_cn, lunar_day;

	private TextView yi, jishen, taishen, chong, xiongshen, ji, pengzhu, jieqi;

	private ImageView animals_icon;

	private Button left_arrows, right_arrows;

	private GridView mGridView1, mGridView2;

	private CalendarView calAdapter = null;

	private int year_c = 0;// 当前年

	private int month_c = 0;// 当前月

	private int day_c = 0;// 当前日

	private String currentDate = "";

	private TextView titile;// 顶部显示当前年月

	int gvFlag = 0;

	private LinearLayout mTitleLinear;

	private ViewFlipper flipper;

	private HuangliDB mHuangliDB = null;// 数据库

	/**
	 * Offset in months from year_c/month_c, passed to each new adapter. Being static, it keeps its
	 * value across activity instances in the same process. Picking a date resets it to zero.
	 */
	private static int jumpMonth = 0;

	/**
	 * Passed to every adapter, but the shown code only ever sets it back to zero.
	 */
	private static int jumpYear = 0;


	public void update() {
		UpdateHelper updateHelper = new UpdateHelper(this);
		updateHelper.startCheckUpdate();
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_calendar);

		if (isConnect()) {
			update();
		}
		// Must run before setHuangLiData, which writes into the views bound here.
		initHuangLi();
		mHuangliDB = new HuangliDB(getApplicationContext(), null, null, 0);
		Date date = new Date();
		// The pattern gives unpadded numbers, e.g. "2024-3-7", which split into 2024, 3 and 7; the
		// month is 1-based.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");
		currentDate = sdf.format(date);
		year_c = Integer.parseInt(currentDate.split("-")[0]);
		month_c = Integer.parseInt(currentDate.split("-")[1]);
		day_c = Integer.parseInt(currentDate.split("-")[2]);
		flipper = (ViewFlipper) findViewById(R.id.viewFlipper_main);
		mTitleLinear = (LinearLayout) findViewById(R.id.LinearLayout02);
		left_arrows = (Button) findViewById(R.id.left_arrows);
		right_arrows = (Button) findViewById(R.id.right_arrows);
		mGridView1 = (GridView) findViewById(R.id.gridView1);
		mGridView2 = (GridView) findViewById(R.id.gridView2);

		// Uses the current jump offsets, so a stored jumpMonth decides which month the grid opens
		// on.
		calAdapter = new CalendarView(this, getResources(), jumpMonth, jumpYear,
				year_c, month_c, day_c);
		mGridView1.setAdapter(calAdapter);
		mGridView1.setOnItemClickListener(mAdapterListener);

		titile = (TextView) findViewById(R.id.titile_gre_ym);
		addTextToTopTextView(titile);

		left_arrows.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Builds a new adapter for the shifted month instead of changing the old one, then
				// refreshes the title and reattaches the tap listener.
				jumpMonth = jumpMonth - 1;
				calAdapter = new CalendarView(CalendarActivity.this,
						getResources(), jumpMonth, jumpYear, year_c, month_c,
						day_c);
				mGridView1.setAdapter(calAdapter);
				addTextToTopTextView(titile);
				mGridView1.setOnItemClickListener(mAdapterListener);
			}
		});
		right_arrows.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				jumpMonth = jumpMonth + 1;
				calAdapter = new CalendarView(CalendarActivity.this,
						getResources(), jumpMonth, jumpYear, year_c, month_c,
						day_c);
				mGridView1.setAdapter(calAdapter);
				addTextToTopTextView(titile);
				mGridView1.setOnItemClickListener(mAdapterListener);
			}
		});

		mTitleLinear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDatePicker();
			}
		});
		// The detail panel starts on today's date.
		setHuangLiData(year_c, month_c, day_c);
	}

	AdapterView.OnItemClickListener mAdapterListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Cells set to GONE are ignored. The day comes from the cell's text_yang label, and
			// the year and month come from the adapter's currentYear/currentMonth strings. A parse
			// failure is printed and leaves the panel unchanged.
			if (view.getVisibility() != View.GONE) {
				try {
					String day = (String) ((TextView) view
							.findViewById(R.id.text_yang)).getText();
					setHuangLiData(
							Integer.parseInt(calAdapter.currentYear),
							Integer.parseInt(calAdapter.currentMonth),
							Integer.parseInt(day));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * Fills the detail panel for a 1-based month. It builds a Calendar for the date and formats it
	 * as yyyy-MM-dd, e.g. 2024-03-07, to match the _Date column. If no row matches, the panel is
	 * left unchanged. Every exception is printed and swallowed.
	 */
	public void setHuangLiData(int year, int month, int day) {
		try {
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
			// Only the date fields are replaced, so the current time of day stays in c; the
			// formatter drops it.
			Calendar c = Calendar.getInstance();
			c.set(Calendar.YEAR, year);
			c.set(Calendar.MONTH, month - 1);
			c.set(Calendar.DAY_OF_MONTH, day);
			long time = c.getTimeInMillis();
			Date curDate = new Date(time);
			Lunar l = new Lunar(c);
			String sDate = formatter.format(curDate);
			Log.d(TAG, "sDate=" + sDate);
			Cursor cur = mHuangliDB.query("_Date = ?", new String[] { sDate });
			// Only the first matching row is used.
			if (cur.moveToFirst()) {
				String taiShenzhanFang = cur.getString(cur
						.getColumnIndex("MRTSZF"));
				String wuxing = cur.getString(cur.getColumnIndex("WX"));

				String ch = cur.getString(cur.getColumnIndex("CH"));
				String pengZBaiJi = cur.getString(cur.getColumnIndex("PZBJ"));
				String ying = cur.getString(cur.getColumnIndex("Y"));
				String jing = cur.getString(cur.getColumnIndex("Ji"));
				String xiongXiaYiJi = cur.getString(cur.getColumnIndex("XSYJ"));
				String jishenyiqu = cur.getString(cur.getColumnIndex("JSYQ"));

				yi.setText(ying);
				ji.setText(jing);

				xiongshen.setText(xiongXiaYiJi);
				chong.setText(ch);
				taishen.setText(taiShenzhanFang);
				pengzhu.setText(pengZBaiJi);

				jishen.setText(jishenyiqu);

				// The solar term comes from the Gregorian date, while the header and the cyclical
				// year come from the adapter's shown month.
				jieqi.setText(Solar24Terms.getJieQi(year, month, day));
				StringBuffer cyear = new StringBuffer();
				cyear.append(calAdapter.getShowYear()).append("年")
						.append(calAdapter.getShowMonth()).append("月");
				mHyear.setText(cyear.toString());
				mDay.setText(day + "");
				lunar_year.setText(calAdapter.getCyclical() + "年");
				// month - 1 turns the 1-based month into the 0-based index that DateUtils expects
				// here.
				month_EN.setText(DateUtils.getMonthofEN(month - 1) + "");
				week_en.setText((DateUtils.getWeekEn(c.get(Calendar.DAY_OF_WEEK))));
				week_cn.setText(DateUtils.getWeekCN(c.get(Calendar.DAY_OF_WEEK)));
				// The zodiac icon is chosen from the Gregorian year.
				animals_icon.setImageResource(DateUtils.getAnimalsImg(year));
				month_CN.setText("农历 " + calAdapter.getAnimalsYear() + "年"
						+ l.toString());
			}
			cur.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reports true when there is an active network and it is available. A null NetworkInfo means
	 * there is no active network.
	 */
	private boolean isConnect() {
		// 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
		ConnectivityManager connectivity = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// 获取网络连接管理的对象
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		return info != null && info.isAvailable();
	}

	private void initHuangLi() {
		mHyear = (TextView) findViewById(R.id.year);

		month_EN = (TextView) findViewById(R.id.month_EN);

		mDay = (TextView) findViewById(R.id.mday);

		month_CN = (TextView) findViewById(R.id.month_CN);
		lunar_year = (TextView) findViewById(R.id.lunar_year);
		lunar_month = (TextView) findViewById(R.id.lunar_month);

		week_en = (TextView) findViewById(R.id.week_en);
		week_cn = (TextView) findViewById(R.id.week_cn);
		lunar_day = (TextView) findViewById(R.id.lunar_day);

		yi = (TextView) findViewById(R.id.yi);

		jishen = (TextView) findViewById(R.id.jishen);
		taishen = (TextView) findViewById(R.id.taishen);
		chong = (TextView) findViewById(R.id.chong);
		xiongshen = (TextView) findViewById(R.id.xiongshen);
		ji = (TextView) findViewById(R.id.ji);
		pengzhu = (TextView) findViewById(R.id.pengzhu);
		jieqi = (TextView) findViewById(R.id.jieqi);

		animals_icon = (ImageView) findViewById(R.id.animals_icon);

	}

	private void showDatePicker() {
		DatePickerDialog d = new DatePickerDialog(this, 9);
		d.setOnDateTimeSetListener(new DatePickerDialog.onDateSetListener() {
			@Override
			public void onDateTimeChanged(AlertDialog dialog, int year,
					int month, int day) {
				Log.d(TAG, "year=" + year);
				Log.d(TAG, "month=" + month);
				Log.d(TAG, "day=" + day);
				// A date of all zeros is taken to mean today's date.
				if (year == 0 && month == 0 && day == 0) {
					Calendar c = Calendar.getInstance();
					year_c = c.get(Calendar.YEAR);
					month_c = c.get(Calendar.MONTH) + 1;
					day_c = c.get(Calendar.DAY_OF_MONTH);
				} else {
					year_c = year;
					month_c = month;
					day_c = day;
				}
				// This constructor takes no jump offsets, so they start again from the chosen
				// month: the arrows then move from it.
				jumpMonth = 0;
				jumpYear = 0;
				calAdapter = new CalendarView(CalendarActivity.this,
						getResources(), year_c, month_c, day_c);
				mGridView1.setAdapter(calAdapter);
				addTextToTopTextView(titile);
				// The picked day also becomes the day shown in the detail panel.
				setHuangLiData(year_c, month_c, day_c);
			}
		});
		d.show();
	}

	/**
	 * Writes the shown month into the title, e.g. "2024年3月\t". When the adapter reports a leap
	 * month, it adds "闰N月\t".
	 */
	public void addTextToTopTextView(TextView view) {
		StringBuffer textDate = new StringBuffer();
		textDate.append(calAdapter.getShowYear()).append("年")
				.append(calAdapter.getShowMonth()).append("月").append("\t");
		if (!calAdapter.getLeapMonth().equals("")
				&& calAdapter.getLeapMonth() != null) {
			textDate.append("闰").append(calAdapter.getLeapMonth()).append("月")
					.append("\t");
		}
		view.setText(textDate);
		view.setTextColor(Color.WHITE);
		view.setTypeface(Typeface.DEFAULT_BOLD);
	}

	/**
	 * Focus changes are accepted but ignored.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {

	}

}
