/*
 * Adapts a list of schedule entries to list rows, each showing a cover image, a badge chosen by
 * course type, title, time range, teachers, address and class hours. The entry list sits in a
 * static field that the constructor overwrites, so every instance reads whichever list was passed
 * in last. getView inflates item_schedule only when no recycled row is offered, keeps the row's
 * child views in a ViewHolder stored as its tag, and rebinds every field from the entry at the
 * given position.
 */
package com.valrorio.happyrabbit.ui.schedule;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrorio.happyrabbit.R;
import com.valrorio.happyrabbit.entities.ScheduleBean;
import com.valrorio.happyrabbit.utilites.CommonUtils;
import com.valrorio.happyrabbit.utilites.PicUtils;

import java.util.List;

public class ScheduleAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    public static List<ScheduleBean.MsgJsonBean> bean;
    /**
     * Scratch reference to the entry being bound, overwritten on every getView call.
     */
    private ScheduleBean.MsgJsonBean msgJsonBean;
    Context context;

    public ScheduleAdapter(Context context, List<ScheduleBean.MsgJsonBean> bean) {
        this.context = context;
        ScheduleAdapter.bean = bean;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return bean.size();
    }

    @Override
    public Object getItem(int position) {
        return bean.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not follow an entry if the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_schedule, null);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id
                    .title);
            holder.time = (TextView) convertView.findViewById(R.id
                    .time);
            holder.teacher = (TextView) convertView.findViewById(R.id
                    .teacher);
            holder.address = (TextView) convertView.findViewById(R.id
                    .address);

            holder.course = (ImageView) convertView.findViewById(R.id
                    .course);
            holder.cover = (ImageView) convertView.findViewById(R.id
                    .cover);
            holder.period = (TextView) convertView.findViewById(R.id
                    .period);
            convertView.setTag(holder);
        } else {
            // A recycled row already carries its holder, so the findViewById lookups run once per
            // inflated row.
            holder = (ViewHolder) convertView.getTag();
        }
        msgJsonBean = bean.get(position);
        PicUtils.setPicIntoView(context, msgJsonBean.getCoverImage(), holder.cover);
        // Type "1" selects the kb background; any other value, including null, selects kc.
        if (TextUtils.equals(msgJsonBean.getCourseType(), "1")) {
            holder.course.setBackgroundResource(R.drawable.kb);
        } else {
            holder.course.setBackgroundResource(R.drawable.kc);
        }
        holder.title.setText(msgJsonBean.getTimetableName());
        holder.time.setText(CommonUtils.getTime(msgJsonBean.getBTimestr(), msgJsonBean
                .getETimestr()));
        holder.teacher.setText(msgJsonBean.getTeacherNames());
        holder.address.setText(msgJsonBean.getAddress());
        // A class hour of 2 shows as "2课时".
        holder.period.setText(msgJsonBean.getClassHour() + "课时");
        return convertView;
    }
}
