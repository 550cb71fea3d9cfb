/*
 * Lets the user pick a starting year and month from the ones the calendar book controller offers.
 * init loads the controller's startYearList in an AsyncTask while a progress dialog shows, and
 * groups it into one month range per year. Back on the UI thread it bounds both pickers, and
 * changing the year later re-bounds the month picker. OK returns the choice as string extras with
 * RESULT_OK and cancel returns RESULT_CANCELED. An empty list leads to an error dialog and
 * RESULT_ERROR. Back presses are ignored, so the screen is left through these buttons or the error
 * dialog.
 */
package com.zentalin.ilark.presentation.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.NumberPicker;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.book.CalendarBookController;
import app.model3.DateRange;
import app.print.DisplayUtils;
import app.resources.Layout;
import app.resources.ViewIds;

import com.zentalin.ilark.common.editor.GlobalConfig;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

public class InputYearMonthActivity extends AppCompatActivity {
    /**
     * Extra keys under which save stores the chosen year and month as decimal strings, for example
     * "2025" and "3".
     */
    public static String INTENT_START_YEAR = "startYear";
    public static String INTENT_START_MONTH = "startMonth";
    /**
     * -1000 differs from RESULT_OK (-1) and RESULT_CANCELED (0), so callers can tell a load
     * failure apart.
     */
    public static int RESULT_ERROR = -1000;

    private NumberPicker yearPicker;
    private NumberPicker monthPicker;
    private View okButton;
    private View cancelButton;

    // 연도별 시작/종료 월 범위
    private Hashtable monthRangesByYear = new Hashtable();

    private ProgressDialog progressDialog;

    /**
     * First and last years of the controller's list, written on the background thread and used as
     * the year picker bounds.
     */
    int minYear = 0;
    int maxYear = 0;

    private void dismissProgress() {
        // Skipped while the activity is finishing, so a window being torn down is left alone.
        if (!isFinishing() && (progressDialog != null)) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        // 아무것도 하지 않음.
    }

    private void showErrorDialog(String text, DialogInterface.OnClickListener handler) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("오류").setMessage(text);
        builder.setPositiveButton("확인", handler);
        builder.setCancelable(false);
        builder.show();
    }

    private void showProgress() {
        // Created once and reused on later calls.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("잠시만 기다려 주세요.");
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        }
        progressDialog.show();
    }

    private void init() {
        showProgress();

        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                // The app's book control must be a CalendarBookController here; any other type
                // makes this cast throw.
                CalendarBookController controller = (CalendarBookController) ((GlobalConfig) getApplicationContext()).getBookControl();

                Vector<CalendarBookController.YearMonth> list = controller.startYearList();

                if ((list != null) && (list.size() > 0)) {
                    // Min and max come from the first and last entries, so the list must be in
                    // ascending year order.
                    minYear = list.get(0).getYear();
                    maxYear = list.get(list.size() - 1).getYear();

                    // year starts at 0, so the first entry of any nonzero year opens a range.
                    // Entries of one year must be adjacent, because a year seen again later gets a
                    // fresh range that replaces the earlier one in the map. For example,
                    // (2024,11),(2024,12),(2025,1),(2025,2) yields 2024→11..12 and 2025→1..2.
                    // monthStart is the first month seen and monthEnd the largest.
                    int year = 0;
                    DateRange dr = null;

                    for (CalendarBookController.YearMonth ym : list) {
                         if (year != ym.getYear()) {
                            year = ym.getYear();

                            dr = new DateRange();
                            dr.setYear(year);

                            monthRangesByYear.put(year, dr);

                            dr.setMonthStart(ym.getMonth());
                            dr.setMonthEnd(ym.getMonth());
                        } else {
                            dr.setMonthEnd(Math.max(dr.getMonthEnd(), ym.getMonth()));
                        }
                    }

                } else {
                    // Exception 처리
                    return "선택 가능한 시작 년월일을 찾을 수 없습니다. 최대년월(Themes)과 시작년월(config), 페이지수(config)를 확인해 주세요. ";
                }

                // Null means success; a non-null string is the error message that onPostExecute
                // shows.
                return null; // Success
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);

                // onPostExecute runs on the UI thread after the background work.
                dismissProgress();

                if (result == null) { // Success
                    int minY = minYear;
                    int maxY = maxYear;

                    yearPicker.setMinValue(minY);
                    yearPicker.setMaxValue(maxY);


                    // The year picker starts at minY, so the month bounds come from that year's
                    // range.
                    int startMon = ((DateRange)monthRangesByYear.get(minY)).getMonthStart();
                    int endMon = ((DateRange)monthRangesByYear.get(minY)).getMonthEnd();
                    monthPicker.setMinValue(startMon);
                    monthPicker.setMaxValue(endMon);

                    try {
                        ArrayList<String> arrData = new ArrayList<String>();

                        // One label per year from minY to maxY inclusive, so 2024..2025 gives two
                        // labels. This matches the picker's value count, as setDisplayedValues
                        // requires.
                        for(int i = minY ; i <= maxY ; i++) {
                            arrData.add(i +"년");
                        }

                        if (arrData.isEmpty() == false) {
                            String[] nums = new String[arrData.size()];
                            int index = 0;

                            for (String s : arrData) {
                                nums[index++] = s;
                            }

                            yearPicker.setDisplayedValues(nums);
                        }
                    }catch(Exception e){

                    }
                } else {
                    // 오류
                    // Exception 처리
                    if (!isFinishing()) {
                        // The dialog is shown only while the activity is alive, and its button
                        // sets RESULT_ERROR and finishes. Otherwise the activity finishes without
                        // setting a result.
                        showErrorDialog(result, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                setResult(RESULT_ERROR);
                                finish();
                            }
                        });
                    } else {
                        finish();
                    }
                }
            }
        }.execute();
    }

    private void save() {
        // NumberPicker values are sent as strings, so callers must parse them back.
        int year = yearPicker.getValue();
        int month = monthPicker.getValue();

        Log.d("dev", "selected year : " + year + "/ month : " + month);

        Intent it = getIntent();
        it.putExtra(INTENT_START_YEAR, year+"");
        it.putExtra(INTENT_START_MONTH, month+"");

        // Returns the launching intent itself, now carrying both extras.
        setResult(RESULT_OK, it);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 상태 바 영역 침범
        DisplayUtils.applyEdgeToEdge(getWindow());
        getWindow().setStatusBarColor(Color.TRANSPARENT);

        setContentView(Layout.activity_input_year_month);

        DisplayUtils.applyNavigationBarPadding(findViewById(ViewIds.rootContainer));

        yearPicker = (NumberPicker)findViewById(ViewIds.picker_year);
        monthPicker = (NumberPicker)findViewById(ViewIds.picker_month);

        okButton = findViewById(ViewIds.btn_ok);
        cancelButton = findViewById(ViewIds.btn_cancel);

        // Wrapping off keeps scrolling within the bounds. Blocking descendant focus stops the
        // picker's text field from taking focus for keyboard entry.
        yearPicker.setWrapSelectorWheel(false);
        yearPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        monthPicker.setWrapSelectorWheel(false);
        monthPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        yearPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                try {
                    // Re-bounds the months to the new year's range, and NumberPicker clamps the
                    // current month: 12 chosen in 2024 becomes 2 when 2025 allows 1..2. A year
                    // with no range throws, and the empty catch leaves the bounds unchanged.
                    monthPicker.setMinValue(((DateRange) monthRangesByYear.get(newVal)).getMonthStart());
                    monthPicker.setMaxValue(((DateRange) monthRangesByYear.get(newVal)).getMonthEnd());

                } catch (Exception e) {

                }
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();

                finish();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);

                finish();
            }
        });

        // Called last, after the pickers and listeners are set up, because onPostExecute writes to
        // the pickers.
        init();
    }
}
