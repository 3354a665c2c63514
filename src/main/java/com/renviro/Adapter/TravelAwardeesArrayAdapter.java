/*
 * Renders a mixed list of section headers and travel awardee rows, using each item's isSection
 * flag to choose between the listview_section and listitem_affiliates layouts. As in
 * SubmissionArrayAdapter, a convertView is reused only when its tag equals the holder last stored
 * for that row kind, and views are looked up again on each bind. Awardee rows show "Last, First",
 * the job title, the company and a speaker icon when flagged. They also show a profile picture
 * that ImageLoader loads from a URL built from CommonPlist and Config values.
 */
package com.renviro.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renviro.DatabaseModel.TravelAwardeesModel;
import com.renviro.R;
import com.renviro.Util.Affiliate;
import com.renviro.Util.CommonPlist;
import com.renviro.Util.Config;
import com.renviro.Util.Section;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class TravelAwardeesArrayAdapter extends ArrayAdapter<Affiliate> {

    /**
     * Supplies assocId and apiKey for the profile picture URL.
     */
    protected Config config;
    /**
     * Supplies apiUrl and the profilePicture path that start the picture URL.
     */
    protected CommonPlist commonPlist;
    private LayoutInflater inflater;
    /**
     * Holder of the last awardee row. A section row's tag never equals it, so a header row is
     * never reused for an awardee.
     */
    private ViewHolderItem viewHolderItem;
    /**
     * Holder of the last section row. It is kept apart from viewHolderItem so the two row kinds
     * are never mixed.
     */
    private ViewHolderSection viewHolderSection;
    private ImageLoader imageLoader;

    public TravelAwardeesArrayAdapter(Context context, int resource, ArrayList<Affiliate> list) {
        super(context, resource, list);
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.imageLoader = ImageLoader.getInstance();
        this.config = Config.getInstance(context);
        this.commonPlist = CommonPlist.getInstance(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Affiliate affiliate = getItem(position);
        View rowView = convertView;

        // Items are expected to be either Section instances or TravelAwardeesModel instances. Any
        // other non-section Affiliate fails the cast below.
        if (affiliate.isSection()) {
            Section section = (Section) affiliate;

            if (rowView != null && rowView.getTag().equals(viewHolderSection))
                viewHolderSection = (ViewHolderSection) rowView.getTag();
            else {
                rowView = this.inflater.inflate(R.layout.listview_section, parent, false); // Get the rowview
                viewHolderSection = new ViewHolderSection();
                rowView.setTag(viewHolderSection);
            }

            viewHolderSection.section = (TextView) rowView.findViewById(R.id.section);
            // String.valueOf turns whatever getSection returns into the header text.
            viewHolderSection.section.setText(String.valueOf(section.getSection()));
        } else {
            TravelAwardeesModel awardee = (TravelAwardeesModel) affiliate;

            String firstName = awardee.getFname();
            String lastName = awardee.getLname();
            String jtitle = awardee.getJtitle();
            String company = awardee.getCompany();

            if (rowView != null && rowView.getTag().equals(viewHolderItem))
                viewHolderItem = (ViewHolderItem) rowView.getTag();
            else {
                rowView = this.inflater.inflate(R.layout.listitem_affiliates, parent, false); // Get the rowview
                viewHolderItem = new ViewHolderItem();
                rowView.setTag(viewHolderItem);
            }

            viewHolderItem.title = (TextView) rowView.findViewById(R.id.affiliates_title);
            viewHolderItem.subTitle = (TextView) rowView.findViewById(R.id.affiliates_subTitle);
            viewHolderItem.description = (TextView) rowView.findViewById(R.id.affiliates_description);

            viewHolderItem.navArrow = rowView.findViewById(R.id.nav_arrow);
            viewHolderItem.speakerIcon = rowView.findViewById(R.id.speakerIcon);
            viewHolderItem.imageView = (ImageView) rowView.findViewById(R.id.list_image);
            viewHolderItem.newMember = (TextView) rowView.findViewById(R.id.is_new_id);

            // Title, subtitle and description are null-checked, but newMember, navArrow,
            // speakerIcon and imageView are used unchecked, so the layout must contain those four.
            if (viewHolderItem.title != null)
                viewHolderItem.title.setText(lastName + ", " + firstName);

            if (viewHolderItem.subTitle != null)
                viewHolderItem.subTitle.setText(jtitle);

            if (viewHolderItem.description != null)
                viewHolderItem.description.setText(company);

            // For awardees, the new-member badge is always hidden and the arrow is always shown.
            viewHolderItem.newMember.setVisibility(View.GONE);

            viewHolderItem.navArrow.setVisibility(View.VISIBLE);

            viewHolderItem.speakerIcon.setVisibility(awardee.getIs_speaker() ? View.VISIBLE : View.GONE);
            // The result looks like apiUrl + profilePicture + "?assoc_id=A&api_key=K&aff_id=7".
            // String.format inserts the values as they are, without URL encoding.
            String url = commonPlist.apiUrl + commonPlist.profilePicture + String.format("?assoc_id=%s&api_key=%s&aff_id=%s", config.assocId, config.apiKey, awardee.getAff_id());
            imageLoader.displayImage(url, viewHolderItem.imageView);
        }

        return rowView;
    }

    public static class ViewHolderItem {
        TextView title;
        TextView subTitle;
        TextView description;
        TextView newMember;
        View navArrow;
        View speakerIcon;
        ImageView imageView;
    }

    public static class ViewHolderSection {
        /**
         * The only view a header row needs; it is found again on each bind.
         */
        public TextView section;
    }
}
