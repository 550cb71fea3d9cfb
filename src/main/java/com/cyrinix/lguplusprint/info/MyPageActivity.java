/*
 * Builds the account home screen from locally stored user data and sends each tapped control to
 * another screen. InitView wires every button to onClick and fills in the name, member class,
 * coupon count, point total and class image from UtilsMe; nothing is fetched from the network
 * here. The settings screen is opened for a result, so onActivityResult can close this page or
 * send the user back to login.
 */
package com.cyrinix.lguplusprint.info;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.motu.tool.SMLog;
import com.cyrinix.lguplusprint.BaseActivity;
import com.cyrinix.lguplusprint.R;
import com.cyrinix.lguplusprint.UtilsMe;
import com.cyrinix.lguplusprint.flipbook.common.MyImageLoader;

import java.text.DecimalFormat;

public class MyPageActivity extends BaseActivity implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mypage);
		SMLog.e("DEBUG", "MyPageActivity");
		InitView();
	}

	private void InitView() {
		findViewById(R.id.img_Back).setOnClickListener(this);
		findViewById(R.id.img_Cart).setOnClickListener(this);
		findViewById(R.id.img_Setting).setOnClickListener(this);

        findViewById(R.id.btn_order).setOnClickListener(this);
		findViewById(R.id.btn_personal_infor).setOnClickListener(this);
		findViewById(R.id.btn_qna).setOnClickListener(this);
		findViewById(R.id.btn_customer_center).setOnClickListener(this);
		findViewById(R.id.btn_mileague).setOnClickListener(this);
		findViewById(R.id.btn_feedback).setOnClickListener(this);

		findViewById(R.id.coupon_container).setOnClickListener(this);
		findViewById(R.id.mileague_container).setOnClickListener(this);

		TextView userInfo = (TextView)findViewById(R.id.text_name);
        TextView mclass = (TextView)findViewById(R.id.text_mclass);
        TextView couponCount = (TextView)findViewById(R.id.text_number_coupon);
        TextView mileageCount = (TextView)findViewById(R.id.text_number_mileague);

		userInfo.setText(UtilsMe.getUserName(MyPageActivity.this) + "님 반갑습니다");
        mclass.setText("회원등급 :  " + UtilsMe.getUserMClass(MyPageActivity.this));
        // Shows the count last saved with UtilsMe.setCouponCount, such as the one LoggedInActivity
        // saves, so it reflects the most recent coupon fetch.
        couponCount.setText(String.valueOf(UtilsMe.getCouponCount()));

		DecimalFormat df = new DecimalFormat("#,##0");
		// A stored point value of "1500" becomes "1,500P"; Integer.valueOf throws
		// NumberFormatException if the stored value is not numeric.
		String point = df.format(Integer.valueOf(UtilsMe.getUserPoint(MyPageActivity.this)))+"P";
		mileageCount.setText(point);

		// Image loading is guarded, so a failure is only logged and the rest of the page is
		// already filled in.
		try {
			MyImageLoader.loadImageWithPicasso(MyPageActivity.this, (ImageView) findViewById(R.id.imageView17), UtilsMe.getUserMclassimg(MyPageActivity.this));
		} catch (Exception e) {
			SMLog.e("DEBUG", e);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.img_Back:
				finish();
				break;
			case R.id.img_Cart:
				startActivityforClass(CartListNewActivity.class);
				break;
			case R.id.img_Setting:
				Intent intent = new Intent(this, SettingActivity.class);
				overridePendingTransition(0, 0);
				// Started for a result with REQUEST_CODE_SETTING so onActivityResult can react to
				// what the settings screen returns.
				startActivityForResult(intent, REQUEST_CODE_SETTING);
				break;
			case R.id.btn_order:
				startActivityforClass(OrderHistActivity.class);
				break;
			case R.id.btn_personal_infor:
				startActivityforClass(ChangeUserInfoActivity.class);
				break;
			case R.id.btn_qna:
				startActivityforClass(QuestionWriteActivity.class);
				break;
			case R.id.btn_customer_center:
				startActivityforClass(CustomerCenterActivity.class);
				break;
			case R.id.btn_feedback:
				startActivityforClass(FeedbackActivity.class);
				break;
			case R.id.coupon_container:
				startActivityforClass(CouponListActivity.class);
				break;
			// The mileage card and the mileage button open the same screen.
			case R.id.mileague_container:
			case R.id.btn_mileague:
				startActivityforClass(MileagueActivity.class);
				break;
		}
	}


    /**
     * Plain navigation goes through here and does not finish this activity, so it stays on the
     * back stack.
     */
    private void startActivityforClass(Class<?> cls) {
        Intent intent = new Intent(this, cls);
        overridePendingTransition(0, 0);
        startActivity(intent);
    }



	private static final int REQUEST_CODE_SETTING = 100;
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == REQUEST_CODE_SETTING) {
			// Result code 101 closes this page and opens LoginActivity. An account-removal result
			// closes it with no new screen, and any other result leaves the page as it is.
			if (resultCode == 101) {
				finish();

				startActivityforClass(LoginActivity.class);
			} else if (resultCode == RemoveAccountActivity.RESULT_CODE_REMOVE_ACCOUNT) {
				finish();
			}
		}
	}
}
