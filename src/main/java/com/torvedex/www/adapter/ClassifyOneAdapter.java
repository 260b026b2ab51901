/*
 * Shows first-level categories as a list of radio buttons in which at most one row is marked
 * selected, with row 0 selected from construction. The selection lives in the states map, keyed by
 * position, rather than in the views, so each getView call restyles a recycled row from that map.
 * Tapping a row clears every entry, stores that row's checked state, posts the category id to the
 * second-level endpoint and redraws. The response is parsed into ClassifyTwo items and bound to
 * the classify_two view through the MQuery made in the most recent getView.
 */
package com.torvedex.www.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.torvedex.www.R;
import com.torvedex.www.enty.ClassifyOne;
import com.torvedex.www.enty.ClassifyTwo;
import com.torvedex.www.network.MQuery;
import com.torvedex.www.network.NetAccess;
import com.torvedex.www.network.NetResult;
import com.torvedex.www.network.Urls;
import com.torvedex.www.utils.Sign;

import java.util.HashMap;
import java.util.List;

public class ClassifyOneAdapter extends BaseAdapter implements NetAccess.NetAccessListener {
    ViewHolder holder;
    Activity activity;
    /**
     * Keys are String.valueOf(position). Seeding "0" with true makes the first row start selected
     * and its text larger.
     */
    HashMap<String, Boolean> states = new HashMap<String, Boolean>();
    /**
     * Replaced on every getView call. getData and onAccessComplete use whichever instance was
     * built last, and it is built on the activity, so classify_two is looked up among the
     * activity's views.
     */
    MQuery mq;
    private ClassifyTwoAdapter adapter2;
    private List<ClassifyTwo> list2;
    List<ClassifyOne> list;

    public ClassifyOneAdapter(List<ClassifyOne> list, Activity activity) {
        this.list = list;
        this.activity = activity;
        states.put("0", true);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh holder is made on each call, but for a recycled view it is swapped for the one
        // stored in the tag.
        holder = new ViewHolder();
        mq = new MQuery(activity);
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_classifyone, null);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The button is looked up on every call rather than taken from the holder, so holder.rdBtn
        // is reassigned each time.
        final RadioButton radio = (RadioButton) convertView.findViewById(R.id.classify_rb);
        holder.rdBtn = radio;
        holder.rdBtn.setText(list.get(position).getCategory_name());
        holder.rdBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing every key before storing the tapped one keeps at most one true entry.
                // For example, with "0" true, tapping row 2 sets "0" to false and then stores "2"
                // with the button's checked state.
                for (String key : states.keySet()) {
                    states.put(key, false);

                }
                states.put(String.valueOf((position)), radio.isChecked());
                getData(position);
                notifyDataSetChanged();
            }
        });
        //对ChecBox进行状态判断，选中还是没有选中
        boolean checked = false;
        // A missing entry counts as unselected and is then stored as false, so the next tap clears
        // it along with the others. Selected rows use 14sp text and the others 12sp.
        if (states.get(String.valueOf(position)) == null || states.get(String.valueOf(position)) == false) {
            checked = false;
            holder.rdBtn.setTextSize(12f);
            states.put(String.valueOf((position)), false);
        } else {
            checked = true;
            holder.rdBtn.setTextSize(14f);
        }
        holder.rdBtn.setChecked(checked);
        return convertView;
    }

    /**
     * The sign is computed over the string "id" followed by the id, matching the one parameter
     * that is sent.
     */
    private void getData(final int position) {
        HashMap<String, String> map = new HashMap<>();
        map.put("id", list.get(position).getId());
        map.put("sign", Sign.getSign("id" + list.get(position).getId()));
        mq.request().setParams(map).byPost(Urls.second_classsify, this);
    }

    @Override
    public void onAccessComplete(boolean success, String response, VolleyError error, String flag) {
        // A body that is not JSON fails the success check. Any exception, such as a missing "data"
        // array, is caught and printed, and the second-level list then stays as it was.
        try {
            if (NetResult.isSuccess(activity, success, response, error)) {
                JSONObject jsonObject = JSONObject.parseObject(response);
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                list2 = JSON.parseArray(jsonArray.toJSONString(), ClassifyTwo.class);
                adapter2 = new ClassifyTwoAdapter(list2,activity);
                // Each successful response builds a new second-level adapter that replaces the one
                // on classify_two.
                mq.id(R.id.classify_two).adapter(adapter2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    class ViewHolder {
        RadioButton rdBtn;
    }
}
