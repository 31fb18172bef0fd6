/*
 * Shows a searchable list of trains, each paired by index with an arrival row. The constructor
 * keeps the caller's two lists as the visible lists and copies their current contents into
 * allTrains and allArrivals. filter empties the visible lists in place and refills them from those
 * copies, so the caller's own lists change too, then tells the list view to redraw. getView reads
 * both visible lists by the same position, so they must stay equal in length and in step.
 */
package app.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorlabex.livetrainstatus.app.R;

import java.util.ArrayList;

public class TrainListAdapter extends BaseAdapter {

    private static LayoutInflater inflater = null;

    private Context context;
    /**
     * These are the same list objects passed to the constructor, not copies; filter rewrites them
     * in place.
     */
    ArrayList<ArrayList<String>> visibleTrains, visibleArrivals;
    /**
     * Snapshot of the trains taken at construction; filter rebuilds the visible lists only from
     * this and allArrivals.
     */
    ArrayList<ArrayList<String>> allTrains = new ArrayList<>();
    ArrayList<ArrayList<String>> allArrivals = new ArrayList<>();

    // Constructor, also used to initialize all the arrays
    public TrainListAdapter(Context context, ArrayList<ArrayList<String>> allTrains, ArrayList<ArrayList<String>> allArrivals) {
        this.context = context;
        // arrays "Trains" and "Arrivals", containing all the trains at stations and their arrival times.
        this.visibleTrains = allTrains;
        this.visibleArrivals = allArrivals;

        // Keep full copies of Trains and Arrivals. The array index with the two must correspond.
        this.allTrains.addAll(this.visibleTrains);
        // Index i of allTrains pairs with index i of allArrivals, so both snapshots must have the
        // same length.
        this.allArrivals.addAll(this.visibleArrivals);

    }

    /**
     * The number at index 1 is matched case-sensitively and the name at index 2
     * case-insensitively. Example: "ex" matches a train named "Express" whose number does not
     * contain "ex". An empty string restores every train.
     */
    public void filter(String charText) {

        // "Erase" previously visible trains and arrivals
        visibleTrains.removeAll(visibleTrains);
        // Removing a list's own elements from itself empties it, so no earlier result survives
        // into the new one.
        visibleArrivals.removeAll(visibleArrivals);

        // If a user enters text in the Search Bar, perform this action
        if (charText.length() != 0) {
            // check all the train numbers
            for (int i = 0; i < allTrains.size(); i++) {
                // and check if lowercase text matches train names too
                if (allTrains.get(i).get(1).contains(charText)
                        || allTrains.get(i).get(2).toLowerCase().contains(charText.toLowerCase())) {
                    // "add" matching trains and arrivals
                    visibleTrains.add(allTrains.get(i));
                    // Adding the arrival at the same index i keeps each train aligned with its
                    // arrival in the visible lists.
                    visibleArrivals.add(allArrivals.get(i));

                    // Prints the train number even when only the name matched.
                    System.out.println("MATCHED:: Numbers::" + allTrains.get(i).get(1)
                            + " matches " + charText);
                }
            }
        }
        else {
            // An empty query puts back both full lists in their original order.
            visibleTrains.addAll(allTrains);
            visibleArrivals.addAll(allArrivals);
        }
        // Makes the ListView read getCount and getView again, so the new visible lists appear.
        notifyDataSetChanged();
        }

    public int getCount() {
        return visibleTrains.size();
    } 

    public Object getItem(int position) {
        return null;
    } 

    public long getItemId(int position) {
        return 0;
    } 

    public View getView(int position, View convertView, ViewGroup parent) {

        TrainViewHolder holder;
        if (convertView == null) {
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.listitem_trains, null);

            holder = new TrainViewHolder();
            holder.trainNameView = (TextView) convertView.findViewById(R.id.listitem_trainname);
            holder.trainNumberView = (TextView) convertView.findViewById(R.id.listitem_trainnumber);
            holder.arrivalTimeView = (TextView) convertView.findViewById(R.id.listitem_arrivaltime);

            holder.sundayView = (TextView) convertView.findViewById(R.id.trainslist_sunday);
            holder.mondayView = (TextView) convertView.findViewById(R.id.trainslist_monday);
            holder.tuesdayView = (TextView) convertView.findViewById(R.id.trainslist_tuesday);
            holder.wednesdayView = (TextView) convertView.findViewById(R.id.trainslist_wednesday);
            holder.thursdayView = (TextView) convertView.findViewById(R.id.trainslist_thursday);
            holder.fridayView = (TextView) convertView.findViewById(R.id.trainslist_friday);
            holder.saturdayView = (TextView) convertView.findViewById(R.id.trainslist_saturday);

            // The holder saves the ten findViewById lookups when this row is recycled.
            convertView.setTag(holder);
        } else {
            holder = (TrainViewHolder) convertView.getTag();
        }
        // With no visible trains the row is returned without any text or colours set.
        if (visibleTrains.isEmpty() || visibleTrains.size()==0)
            return convertView;

        holder.trainNumberView.setText("Train Number " + visibleTrains.get(position).get(1));
        holder.trainNameView.setText(visibleTrains.get(position).get(2));
        // The arrival time comes from the arrival row at the same position, index 1.
        holder.arrivalTimeView.setText("Arrival Time: " + visibleArrivals.get(position).get(1));

        // Indexes 3 to 9 are the Sunday to Saturday flags: "0" gives a red oval, any other value
        // green. Example: index 5 equal to "0" makes the Tuesday mark red.
        if(visibleTrains.get(position).get(3).equals("0"))
            holder.sundayView.setBackground(context.getResources().getDrawable(R.drawable.oval_red));
        else
            holder.sundayView.setBackground(context.getResources().getDrawable(R.drawable.oval_green));

        if(visibleTrains.get(position).get(4).equals("0"))
            holder.mondayView.setBackground(context.getResources().getDrawable(R.drawable.oval_red));
        else
            holder.mondayView.setBackground(context.getResources().getDrawable(R.drawable.oval_green));

        if(visibleTrains.get(position).get(5).equals("0"))
            holder.tuesdayView.setBackground(context.getResources().getDrawable(R.drawable.oval_red));
        else
            holder.tuesdayView.setBackground(context.getResources().getDrawable(R.drawable.oval_green));

        if(visibleTrains.get(position).get(6).equals("0"))
            holder.wednesdayView.setBackground(context.getResources().getDrawable(R.drawable.oval_red));
        else
            holder.wednesdayView.setBackground(context.getResources().getDrawable(R.drawable.oval_green));

        if(visibleTrains.get(position).get(7).equals("0"))
            holder.thursdayView.setBackground(context.getResources().getDrawable(R.drawable.oval_red));
        else
            holder.thursdayView.setBackground(context.getResources().getDrawable(R.drawable.oval_green));

        if(visibleTrains.get(position).get(8).equals("0"))
            holder.fridayView.setBackground(context.getResources().getDrawable(R.drawable.oval_red));
        else
            holder.fridayView.setBackground(context.getResources().getDrawable(R.drawable.oval_green));

        if(visibleTrains.get(position).get(9).equals("0"))
            holder.saturdayView.setBackground(context.getResources().getDrawable(R.drawable.oval_red));
        else
            holder.saturdayView.setBackground(context.getResources().getDrawable(R.drawable.oval_green));

        return convertView;
    }

    /**
     * Holds the text views of one row so getView can reach them through the view's tag.
     */
    public static class TrainViewHolder {
        TextView trainNameView, trainNumberView, arrivalTimeView;
        TextView sundayView, mondayView, tuesdayView, wednesdayView, thursdayView, fridayView, saturdayView;
    }

}
