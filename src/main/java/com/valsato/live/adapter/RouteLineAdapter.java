/*
 * Shows one row per route from the map SDK's route search, with three text fields whose meaning
 * depends on the route kind chosen through setType. Driving rows show traffic lights and
 * congestion distance, walking and cycling rows show time and distance, mass-transit rows show
 * arrival time and fare, and transit rows list the vehicles taken along with walking and riding
 * totals. Highlighted numbers are built as font-tagged HTML and rendered with Html.fromHtml. The
 * list elements must be the RouteLine subclass matching the type, since getView casts them.
 */
package com.valsato.live.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.MassTransitRouteLine;
import com.baidu.mapapi.search.route.TransitRouteLine;
import com.valsato.live.R;

import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class RouteLineAdapter extends BaseAdapter {
    private List<? extends RouteLine> lines;

    /**
     * Must be set before the list is drawn, because a switch on a null enum throws
     * NullPointerException in getView.
     */
    private Type type;
    private LayoutInflater inflater;

    public void setType(Type type) {
        this.type = type;
    }

    public enum Type {
        MASS_TRANSIT_ROUTE, TRANSIT_ROUTE, DRIVING_ROUTE, WALKING_ROUTE, BIKING_ROUTE
    }

    public RouteLineAdapter(Context context, List<? extends RouteLine> lines) {
        this.lines = lines;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return lines.size();
    }

    @Override
    public Object getItem(int position) {
        return lines.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        RouteViewHolder holder = null;
        if (view == null) {
            view = inflater.inflate(R.layout.item_transit, null);
            holder = new RouteViewHolder();
            x.view().inject(holder, view);
            view.setTag(holder);
        } else
            holder = (RouteViewHolder) view.getTag();

        String name;
        switch (type) {
            case DRIVING_ROUTE:
                DrivingRouteLine drivingRouteLine = (DrivingRouteLine) lines.get(position);
                // Row numbers are 1-based, so position 0 shows as route 1.
                name = "线路" + (position + 1);
                holder.nameView.setText(name);
                holder.lightNumView.setText("红绿灯数：" + drivingRouteLine.getLightNum());
                holder.distanceView.setText("拥堵距离为：" + drivingRouteLine.getCongestionDistance() + "米");
                break;
            case WALKING_ROUTE:
            case BIKING_ROUTE:

                RouteLine routeLine = lines.get(position);
                name = "路线" + (position + 1);
                holder.nameView.setText(name);
                // The duration is treated as seconds and split into whole hours and leftover
                // minutes by integer division: 5400 gives 1 hour 30 minutes, while for 1500 hour
                // is 0 and only 25 minutes shows. Leftover seconds are dropped, so anything under
                // 60 shows 0 minutes.
                int duration = routeLine.getDuration();
                int hour = duration / 3600;
                if (hour == 0) {
                    String lightNum = "时间约<font color='#489dff'> " + (duration / 60) + " </font>分钟";
                    holder.lightNumView.setText(Html.fromHtml(lightNum));
                } else {
                    String lightNum = "时间约<font color='#489dff'> " + hour + " </font>小时<font color='#489dff'> " + ((duration % 3600) / 60) + " </font>分钟";
                    holder.lightNumView.setText(Html.fromHtml(lightNum));
                }
                String distance = "距离约<font color='#489dff'> " + routeLine.getDistance() + " </font>米";
                holder.distanceView.setText(Html.fromHtml(distance));
                break;
            case MASS_TRANSIT_ROUTE:
                // Arrival time and price are printed exactly as the route line returns them, with
                // no formatting.
                MassTransitRouteLine massTransitRouteLine = (MassTransitRouteLine) lines.get(position);
                name = "线路" + (position + 1);
                holder.nameView.setText(name);
                holder.lightNumView.setText("预计达到时间：" + massTransitRouteLine.getArriveTime());
                holder.distanceView.setText("总票价：" + massTransitRouteLine.getPrice() + "元");
                break;
            case TRANSIT_ROUTE:

                // Walks every step once: walking steps add to the walking distance and time, and
                // every other step adds to the riding totals and contributes its vehicle title to
                // the row name. Titles are joined with " > ", so steps titled A and B give A > B,
                // each highlighted; steps with an empty title are skipped, and a route with no
                // titled vehicle gets an empty name.
                TransitRouteLine transitRouteLine = (TransitRouteLine) lines.get(position);
                List<TransitRouteLine.TransitStep> steps = transitRouteLine.getAllStep();
                String transitName = "";
                int bus_dis = 0;
                int wal_dis = 0;
                int bus_time = 0;
                int wal_time = 0;
                if(steps.size() > 0) {
                    for (TransitRouteLine.TransitStep step : steps) {
                        if (step.getStepType() == TransitRouteLine.TransitStep.TransitRouteStepType.WAKLING) {
                            wal_dis += step.getDistance();
                            wal_time += step.getDuration();
                        } else {
                            String lineName = step.getVehicleInfo().getTitle();
                            if (!TextUtils.isEmpty(lineName)) {
                                if (!TextUtils.isEmpty(transitName)) {
                                    transitName += (" > <font color='#489dff'> " + lineName + " </font>");
                                } else {
                                    transitName += ("<font color='#489dff'> " + lineName + " </font>");
                                }
                            }
                            bus_dis += step.getDistance();
                            bus_time += step.getDuration();
                        }
                    }
                }
                holder.nameView.setText(Html.fromHtml(transitName));
                // The walking and riding minutes are each rounded down on their own, so they need
                // not add up to the total: 130 s walking and 130 s riding show 2 and 2 minutes
                // against a 260 s total shown as 4 minutes.
                int transit_duration = transitRouteLine.getDuration();
                int transithours = transit_duration / 3600;
                if (transithours == 0) {
                    String timeTransit = "时间约<font color='#489dff'> " + (transit_duration / 60) + " </font>分钟";
                    String walkTime = "  步行<font color='#489dff'> " + (wal_time / 60) + " </font>分钟";
                    String busTime = "  公交<font color='#489dff'> " + (bus_time / 60) + " </font>分钟";
                    timeTransit+= walkTime;
                    timeTransit+= busTime;
                    holder.lightNumView.setText(Html.fromHtml(timeTransit));
                } else {
                    String timeTransit = "时间约<font color='#489dff'> " + transithours + " </font>小时<font color='#489dff'> " + ((transit_duration % 3600) / 60) + " </font>分钟";
                    String walkTime = "  步行<font color='#489dff'> " + (wal_time / 60) + " </font>分钟";
                    String busTime = "  公交<font color='#489dff'> " + (bus_time / 60) + " </font>分钟";
                    timeTransit+= walkTime;
                    timeTransit+= busTime;
                    holder.lightNumView.setText(Html.fromHtml(timeTransit));
                }
                // The total distance comes from the route itself, while the walking and riding
                // figures are the step sums computed above.
                String totalDis = "距离约<font color='#489dff'> " + transitRouteLine.getDistance() + " </font>米";
                String walDis = "  步行<font color='#489dff'> " + wal_dis + " </font>米";
                String busDis = "  公交<font color='#489dff'> " + bus_dis + " </font>米";
                totalDis += walDis;
                totalDis += busDis;
                holder.distanceView.setText(Html.fromHtml(totalDis));
        }
        return view;
    }

    private class RouteViewHolder {
        @ViewInject(R.id.transitName)
        private TextView nameView;

        @ViewInject(R.id.lightNum)
        private TextView lightNumView;

        @ViewInject(R.id.dis)
        private TextView distanceView;
    }
}
