/*
 * Six-digit flip clock view: onTimeChanged splits a Time into hour, minute and second digits and
 * maps each digit to an animation resource. Each resource becomes the background of one of six
 * ImageViews, and its animation is then started. init must inflate the layout and find the six
 * views before any onTimeChanged call. The static digit helpers and the resource map are shared by
 * all instances.
 */
package com.ixdalia.clock.ui;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.format.Time;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.cyrinix.lguplusprint.R;

import java.util.HashMap;
import java.util.Map;

public class FlipClock extends BaseLinearLayoutClock {
	
	/**
	 * Digits from the latest onTimeChanged call, null until the first call.
	 */
	int[] last = null;

	/**
	 * 24시간제 숫자 가져오기<br>
	 * 앞에 0을 붙이고 분과 초도 2자리수로 사용하기 위해
	 * 
	 * @param time {@link Time}
	 * @return 6자리 수(시시분분초초)
	 */
	public static int[] get24HourDigits(Time time) {
		int d0, d1, d2, d3, d4, d5;
		d0 = (time.hour / 10);
		d1 = (time.hour % 10);
		d2 = (time.minute / 10);
		d3 = (time.minute % 10);
		d4 = (time.second / 10);
		d5 = (time.second % 10);
		return new int[] {d0, d1, d2, d3, d4, d5};
	}

	/**
	 * 12시간제 숫자 가져오기<br>
	 * 1~9시는 앞에 0을 채우고, 0시는 12로 표시함.
	 * 
	 * @param time {@link Time}
	 */
	public static int[] get12HourDigits(Time time) {
		int d0, d1, d2, d3, d4, d5;
		// Hours 10, 11 and 12 start with 1, and hour 0 (hour%12 == 0) reads as 12: hour 0 gives
		// 1,2, hour 15 gives 0,3 and hour 22 gives 1,0.
		d0 = (time.hour % 12) == 0 || (time.hour % 12) > 9 ? 1 : 0;
		d1 = (time.hour % 12) == 0 ? 2 : (time.hour % 12) % 10;
		d2 = (time.minute / 10);
		d3 = (time.minute % 10);
		d4 = (time.second / 10);
		d5 = (time.second % 10);
		return new int[] {d0, d1, d2, d3, d4, d5};
	}

	/**
	 * 1자리의 수를 Drawable 조각이미지로 변환
	 * 
	 * @param h24 24시간제 여부
	 * @param time 6자리 수(시시분분초초)
	 * @return Drawable 리소스 id
	 */
	public static int[] getDigitDrawables(boolean h24, int[] time) {
		// Positions 2 and 4 are tens digits (0 to 5), so both go through getMinute0Drawable; the
		// ones digits at positions 3 and 5 use the map directly.
		int[] drawables = new int[] {
			getHour0Drawable(h24, time[0]),
			getHour1Drawable(h24, time[0], time[1]),
			getMinute0Drawable(time[2]),
			mod10DigitToDrawable.get(time[3]),
			getMinute0Drawable(time[4]),
			mod10DigitToDrawable.get(time[5])
		};
		return drawables;
	}

	/**
	 * A tens-hour digit of 0 picks its resource by clock mode instead of taking the map entry for
	 * 0.
	 */
	public static int getHour0Drawable(boolean h24, int d) {
		if(h24 && d == 0)
			return R.anim.flip_2_0;
		if(!h24 && d == 0)
			return R.anim.flip_1_0;
		return mod10DigitToDrawable.get(d);
	}

	/**
	 * Special-cases the first hour of each mode: 00 in 24-hour mode and 01 in 12-hour mode.
	 */
	public static int getHour1Drawable(boolean h24, int d0, int d1) {
		if(h24 && d0 == 0 && d1 == 0)
			return R.anim.flip_3_0;
		if(!h24 && d0 == 0 && d1 == 1)
			return R.anim.flip_2_1;
		return mod10DigitToDrawable.get(d1);
	}

	/**
	 * A tens digit of 5 gets its own resource instead of the map entry.
	 */
	public static int getMinute0Drawable(int d) {
		if(d == 5)
			return R.anim.flip_0_5;
		return mod10DigitToDrawable.get(d);
	}

	/**
	 * Holds keys 0 to 9 only; any other key returns null, and unboxing that null into an int
	 * throws NullPointerException.
	 */
	public static final Map<Integer, Integer> mod10DigitToDrawable = new HashMap<Integer, Integer>();
	static {
		mod10DigitToDrawable.put(0, R.anim.flip_1_0);
		mod10DigitToDrawable.put(1, R.anim.flip_2_1);
		mod10DigitToDrawable.put(2, R.anim.flip_3_2);
		mod10DigitToDrawable.put(3, R.anim.flip_4_3);
		mod10DigitToDrawable.put(4, R.anim.flip_5_4);
		mod10DigitToDrawable.put(5, R.anim.flip_6_5);
		mod10DigitToDrawable.put(6, R.anim.flip_7_6);
		mod10DigitToDrawable.put(7, R.anim.flip_8_7);
		mod10DigitToDrawable.put(8, R.anim.flip_9_8);
		mod10DigitToDrawable.put(9, R.anim.flip_0_9);
	}

	public FlipClock(Context context) {
		this(context, null);
	}
	public FlipClock(Context context, AttributeSet attrs) {
		// init runs after the superclass constructor so that the inflated views attach to this
		// layout.
		super(context, attrs);
		init();
	}

	private ImageView hour0;
	private ImageView hour1;
	private ImageView minute0;
	private ImageView minute1;
	private ImageView second0;
	private ImageView second1;

	private void init() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.inc_flipclock, this);
		hour0 = (ImageView) view.findViewById(R.id.dcHour0);
		hour1 = (ImageView) view.findViewById(R.id.dcHour1);
		minute0 = (ImageView) view.findViewById(R.id.dcMinute0);
		minute1 = (ImageView) view.findViewById(R.id.dcMinute1);
		second0 = (ImageView) view.findViewById(R.id.dcSecond0);
		second1 = (ImageView) view.findViewById(R.id.dcSecond1);
	}

	/**
	 * Always uses 24-hour digits.
	 */
	@Override
	public void onTimeChanged(Time time) {
		final int[] now = get24HourDigits(time);
		final int[] d = getDigitDrawables(true, now);
		hour0.setBackgroundResource(d[0]);
		hour1.setBackgroundResource(d[1]);
		minute0.setBackgroundResource(d[2]);
		minute1.setBackgroundResource(d[3]);
		second0.setBackgroundResource(d[4]);
		second1.setBackgroundResource(d[5]);
		startAnimation(hour0);
		startAnimation(hour1);
		startAnimation(minute0);
		startAnimation(minute1);
		startAnimation(second0);
		startAnimation(second1);
		last = now;
	}

	/**
	 * Starts the animation in a posted Runnable, after the background set in onTimeChanged is in
	 * place; the cast requires each digit resource to inflate to an AnimationDrawable.
	 */
	private void startAnimation(final ImageView imageView) {
		imageView.post(new Runnable() {
			@Override
			public void run() {
				AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getBackground();
				animationDrawable.start();
			}
		});
	}
}
