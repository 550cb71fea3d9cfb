package com.cyrinix.lguplusprint.gallery.utils;

public class GalleryMonthData {

	// 날짜 정보
	public int year;				// 년
	public int month;				// 월
	public String strDate;			// 년월 정보
	public int dayCnt;			// 날짜 총 개수
	public int count;				// 해당월 사진 개수
	/**
	 * Index is day-of-month minus one; 31 slots fit the longest month, and null or empty means no
	 * photo that day.
	 */
	public String[] thumbFilepaths;	// 해당월 사진 파일경로
	public int prevWeekStart;		// 1일이 시작하기 전 주 하위 요일의 1일 값
	public int prevWeekEnd;			// 1일이 시작하기 전 주 하위 요일의 마지막 날짜값
	public int weekdays;			// 해당월 주 개수

	public GalleryMonthData() {
		count = 0;
		thumbFilepaths = new String[31];
	}
}
