/*
 * Stores and reads tracking-session data in an SQLite table named "session" through one shared
 * instance. getInstance builds that instance once, and its constructor opens the readable and
 * writable database handles that every later call reuses. The insert and update methods take their
 * column values from the helper's SessionDto or its registration fields. selectOneSession reads
 * the first row back into both a new DTO and the helper. Every method catches any exception and
 * passes it to MTrackerCommonHelper.dispatchError, so a failure shows up as 0 rows or a null DTO
 * rather than a thrown exception.
 */
package com.galbetro.mea.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galbetro.mea.dto.SessionDto;
import com.galbetro.mea.helper.MTrackerCommonHelper;
import com.galbetro.mea.helper.MTrackerManagerHelper;
import com.galbetro.mea.helper.MTrackerSQLiteOpenHelper;

public class MTrackerDao {
	
	private SQLiteDatabase readableDatabase = null;
	private SQLiteDatabase writableDatabase = null;
	
	/**
	 * volatile lets a thread that skips the lock at the first null test still see a fully built
	 * instance.
	 */
	private static volatile MTrackerDao mTrackerDao = null; 
	
	/**
	 * Both handles are opened once here and kept for the instance's lifetime; no method reopens
	 * them.
	 */
	private MTrackerDao(MTrackerSQLiteOpenHelper openHelper) {

		readableDatabase = openHelper.getReadableDatabase();
		writableDatabase = openHelper.getWritableDatabase();
	}
	
	/**
	 * The second null test inside the lock stops two threads that both passed the first test from
	 * building two instances. The openHelper argument only matters on the call that creates the
	 * instance; later calls ignore it.
	 */
	public static MTrackerDao getInstance(MTrackerSQLiteOpenHelper openHelper) {
		
		if (mTrackerDao == null) {
			synchronized (MTrackerDao.class) {
				if (mTrackerDao == null) {
					mTrackerDao = new MTrackerDao(openHelper);
				}
			}
		}
		
		return mTrackerDao;
	}
	
	public void insertSession(MTrackerManagerHelper mTrackerManagerHelper) {
		
		try {
			// 세션 DTO 추출.
			SessionDto sessionDto = mTrackerManagerHelper.getSessionDto();
	
			ContentValues contentValues = new ContentValues();
			contentValues.put("executeDay", sessionDto.getExcuteDay());
			contentValues.put("callDate", sessionDto.getCallDate());
			contentValues.put("callType", sessionDto.getCallType());
			contentValues.put("playTime", sessionDto.getPlayTimeMs());
	
			// Each call adds a new row and supplies no id; insert's return value is not kept.
			writableDatabase.insert("session", null, contentValues);
		} catch (Exception e) {
			MTrackerCommonHelper.dispatchError("MTrackerDao.insertSession", e, mTrackerManagerHelper);
		}
	}
	
	public int updateSession(MTrackerManagerHelper mTrackerManagerHelper) {
		
		int rows = 0;
		
		try {
			SessionDto sessionDto = mTrackerManagerHelper.getSessionDto();
	
			ContentValues contentValues = new ContentValues();
			contentValues.put("executeDay", sessionDto.getExcuteDay());
			contentValues.put("callDate", sessionDto.getCallDate());
			contentValues.put("callType", sessionDto.getCallType());
			contentValues.put("playTime", sessionDto.getPlayTimeMs());

			// Only the row whose id matches the DTO's id changes; the id is bound as a string to
			// the "?" placeholder. The result is 0 when no row matches or when the catch block
			// runs.
			rows = writableDatabase.update("session", contentValues, "id=?", new String[]{String.valueOf(sessionDto.getId())});
		} catch (Exception e) {
			MTrackerCommonHelper.dispatchError("MTrackerDao.updateSession", e, mTrackerManagerHelper);
		}
		
		return rows;
	}

	public int updateAllSession(MTrackerManagerHelper mTrackerManagerHelper) {
		
		int rows = 0;
		
		try {
			SessionDto sessionDto = mTrackerManagerHelper.getSessionDto();
	
			ContentValues contentValues = new ContentValues();
			contentValues.put("executeDay", sessionDto.getExcuteDay());
			contentValues.put("callDate", sessionDto.getCallDate());
			contentValues.put("callType", sessionDto.getCallType());
			contentValues.put("playTime", sessionDto.getPlayTimeMs());
	
			// A null where clause overwrites every row with the same values, so with 3 rows
			// present rows becomes 3.
			rows = writableDatabase.update("session", contentValues, null, null);
		} catch (Exception e) {
			MTrackerCommonHelper.dispatchError("MTrackerDao.updateAllSession", e, mTrackerManagerHelper);
		}
		
		return rows;
	}

	public int updateGCMSession(MTrackerManagerHelper mTrackerManagerHelper) {
		
		int rows = 0;
		
		try {
			ContentValues contentValues = new ContentValues();
			// Only the two registration columns are set, and the null where clause on the next
			// update writes them to every row.
			contentValues.put("registrationID", mTrackerManagerHelper.getRegistrationID());
			contentValues.put("registeredVersion", mTrackerManagerHelper.getCurrentVersion());
	
			rows = writableDatabase.update("session", contentValues, null, null);
		} catch (Exception e) {
			MTrackerCommonHelper.dispatchError("MTrackerDao.updateGCMSession", e, mTrackerManagerHelper);
		}
		
		return rows;
	}

	/**
	 * The column order fixes cursor indexes 0 to 6 below. The query has no WHERE or ORDER BY, so
	 * the "first" row is whichever SQLite returns first.
	 */
	private static final String SQL_SELECTONE_SESSION = "SELECT " + "id, "
			+ "executeDay, " + "callDate, " + "callType, " + "playtime, "+ "registrationID, " + "registeredVersion "
			+ "FROM " + "session" + ";";
	
	public SessionDto selectOneSession(MTrackerManagerHelper mTrackerManagerHelper) {
		
		Cursor cursor = null;
		SessionDto sessionDto = null;
		
		try {
			cursor = readableDatabase.rawQuery(SQL_SELECTONE_SESSION, null);
			// On an empty table moveToFirst is false, so null is returned and the helper is left
			// unchanged.
			if (cursor != null && cursor.moveToFirst()) {
				sessionDto = new SessionDto();
				sessionDto.setId(cursor.getInt(0));
				sessionDto.setExcuteDay(cursor.getString(1));
				sessionDto.setCallDate(cursor.getString(2));
				sessionDto.setCallType(cursor.getString(3));
				sessionDto.setPlayTimeMs(cursor.getInt(4));
				sessionDto.setRegistrationID(cursor.getString(5));
				sessionDto.setRegisteredVersion(cursor.getInt(6));
				
				// Besides being returned, the loaded values replace the helper's session DTO,
				// registration ID and registered version.
				mTrackerManagerHelper.setSessionDto(sessionDto);
				mTrackerManagerHelper.setRegistrationID(sessionDto.getRegistrationID());
				mTrackerManagerHelper.setRegisteredVersion(sessionDto.getRegisteredVersion());
			}
		} catch (Exception e) {
			MTrackerCommonHelper.dispatchError("MTrackerDao.selectSessionOne", e, mTrackerManagerHelper);
		} finally {
			// The finally block closes the cursor whether the read succeeds or throws.
			if (cursor != null)
				cursor.close();
		}
		
		return sessionDto;
	}

}
