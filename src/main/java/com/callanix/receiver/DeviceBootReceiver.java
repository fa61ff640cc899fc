/*
 * After BOOT_COMPLETED, restarts the hourly chime service via Common.setOclockService and
 * reschedules alarms. setAlarm walks every enabled ALARM row and recomputes its next trigger from
 * hour, minute and repeat flags. It writes that time to A_TIME and registers it with
 * Common.setAlarmAction under the row's numeric A_ID. It ends with one Common.setNoticeAlarm call.
 */
package com.callanix.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.callanix.common.Common;
import com.callanix.util.DBUtil;

import java.util.HashMap;
import java.util.List;

public class DeviceBootReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {

		if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {
			Common.setOclockService(context);
			setAlarm(context);
		}
	}

	/**
	 * re-schedule every enabled alarm and refresh its stored time
	 */
	public void setAlarm(Context context) {
		HashMap<String, String> param = new HashMap<String, String>();
		List<HashMap<String, String>> resultList = DBUtil.getInstance(context).queryForList("SELECT * FROM ALARM WHERE A_ENABLED = 'true'", param);
		for (int i = 0; i < resultList.size(); i++) {
			HashMap<String, String> map = resultList.get(i);
			boolean[] repeat = Common.stringToBoolean(map.get("A_REPEAT"));
			int repeatType = Common.getRepeat(repeat);
			long time = Common.getAlarmTime(Integer.parseInt(map.get("A_HOUR")), Integer.parseInt(map.get("A_MINUTE")), repeatType);

			// DB table update. (a_time, a_enabled)
			HashMap<String, String> updParam = new HashMap<String, String>();
			updParam.put("a_id", map.get("A_ID"));
			updParam.put("a_time", String.valueOf(time));
			updParam.put("a_enabled", "true");
			// A_TIME is rewritten before scheduling so the stored time matches the one
			// AlarmReceiver's next-alarm query reads.
			DBUtil.getInstance(context).update("UPDATE ALARM SET A_ENABLED = #a_enabled#,A_TIME = #a_time#" + "WHERE A_ID = #a_id#", updParam);

			Common.setAlarmAction(context, Integer.parseInt(map.get("A_ID")), time);
		}

		// Runs once after the loop, also when no alarm is enabled.
		Common.setNoticeAlarm(context);
	}
}
