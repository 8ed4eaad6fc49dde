/*
 * Caches one schedule row's child views so ScheduleAdapter finds them once per inflation.
 */
package com.valrorio.happyrabbit.ui.schedule;

import android.widget.ImageView;
import android.widget.TextView;

class ViewHolder {
    TextView title;
    TextView time;
    TextView teacher;
    TextView address;
    TextView period;
    ImageView course;
    ImageView cover;
}
