/*
 * Parses a JSON array of task records into new TaskInfo objects, one per entry and in array order;
 * each record's probability is kept as an exact BigDecimal and logged as it is parsed.
 */
package com.lorlabex.giftstore.data;

import android.text.TextUtils;

import com.lorlabex.tools.KGLog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TaskInfo {

    public String desc;
    public String goTo;
    public int status;
    public int activity_id;
    public String activity_task_id;
    public int param_x;
    public int process;
    public BigDecimal probability_val;

    /**
     * Builds new objects and leaves the receiver's own fields untouched, so any instance can serve
     * as the parser.
     */
    public List<TaskInfo> parseTaskArray(JSONArray jsonArray) {
        List<TaskInfo> taskList = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            TaskInfo taskInfo = parseTaskInfo(jsonArray.optJSONObject(i));
            taskList.add(taskInfo);
        }
        return taskList;
    }

    private TaskInfo parseTaskInfo(JSONObject jsonObject) {
        TaskInfo taskinfo = new TaskInfo();
        taskinfo.activity_id = jsonObject.optInt("activity_id");
        taskinfo.activity_task_id = jsonObject.optString("activity_task_id");
        // param_x arrives as a string and must hold an integer; a missing or non-numeric value
        // throws NumberFormatException out of parseTaskArray.
        taskinfo.param_x = Integer.parseInt(jsonObject.optString("param_x"));
        taskinfo.desc = jsonObject.optString("desc");
        taskinfo.goTo = jsonObject.optString("goto");
        taskinfo.status = jsonObject.optInt("status");
        taskinfo.process = jsonObject.optInt("process");
        // Parsed from text so decimals stay exact, e.g. 0.25 stays 0.25; an empty or missing value
        // becomes zero.
        String probability_val = jsonObject.optString("probability_val");
        if (!TextUtils.isEmpty(probability_val)) {
            taskinfo.probability_val = new BigDecimal(probability_val);
        } else {
            taskinfo.probability_val = new BigDecimal(0);
        }
        KGLog.i("[sdk-log-gift-store]", taskinfo.activity_task_id + " probability_val = " + taskinfo.probability_val.toPlainString());
        return taskinfo;
    }
}
