/*
 * Renders a ListView that mixes section header rows with affiliate rows, choosing the layout for
 * each item by whether it reports itself as a section. A header row shows only its section text.
 * An affiliate row shows the name, job title and company, with an optional committee line, plus
 * social icons, new-member and speaker flags, and a profile picture loaded through the shared
 * image loader. The config and plist singletons are fetched once in the constructor and supply the
 * API base, picture path and query values for every picture URL. Tapping a social icon opens the
 * member's link through openSocila.
 */
package com.renviro.Adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renviro.DatabaseModel.AffiliatesModel;
import com.renviro.R;
import com.renviro.Util.Affiliate;
import com.renviro.Util.CommonPlist;
import com.renviro.Util.Config;
import com.renviro.Util.Section;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class AffiliatesArrayAdapter extends ArrayAdapter<Affiliate> {

    private final Context context;
    private LayoutInflater inflater;
    private ImageLoader imageLoader;
    protected Config config;
    protected CommonPlist commonPlist;

    /**
     * Holders last created for each row kind, reassigned on every bind. Neither holder class
     * overrides equals, so the tag check in getView passes only when a recycled view carries the
     * very holder created last; any other recycled view is replaced by a freshly inflated one.
     */
    private ViewHolderItem viewHolderItem;
    private ViewHolderSection viewHolderSection;

    /**
     * Looks up the inflater, image loader and both config singletons once, so every getView call
     * reuses them; the list goes to ArrayAdapter, which is what getItem reads.
     */
    public AffiliatesArrayAdapter(Context context, int textViewResourceId, ArrayList<Affiliate> objects) {
        super(context, textViewResourceId, objects);
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = ImageLoader.getInstance();
        config = Config.getInstance(context);
        commonPlist = CommonPlist.getInstance(context);
    }

    /**
     * Views of one affiliate row. getView refills every field with findViewById on each bind, even
     * for a reused view, so the holder mostly serves as the tag that marks the view's kind.
     */
    public static class ViewHolderItem {
        TextView title;
        TextView subTitle;
        TextView description;
        ImageView imageView;
        View speakerIcon;
        View twitterIcon;
        View navArrow;
        View instagramIcon;
        View linkedInIcon;
        View facebookIcon;
        TextView newMember;
    }

    public static class ViewHolderSection {
        public TextView section;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Affiliate rowItem = getItem(position);

        // Section and affiliate rows share one list; isSection picks the branch and the cast, so
        // any item that is not a section must be an AffiliatesModel or the cast throws
        // ClassCastException.
        if (rowItem.isSection()) {
            // Set view
            Section section = (Section)rowItem;

            // A recycled view is kept only when its tag is the current section holder; otherwise a
            // new header is inflated and tagged with a new holder.
            if (convertView != null && convertView.getTag().equals(viewHolderSection)) {
                this.viewHolderSection = (ViewHolderSection) convertView.getTag();
            } else {
                convertView = inflater.inflate(R.layout.listview_section, parent, false);
                // Set the holder
                viewHolderSection = new ViewHolderSection();
                convertView.setTag(viewHolderSection);
            }

            viewHolderSection.section = (TextView) convertView.findViewById(R.id.section);
            viewHolderSection.section.setText(String.valueOf(section.getSection()));

        } else {
            // Set view
            final AffiliatesModel affiliatesItem = (AffiliatesModel) rowItem;

             String firstname = affiliatesItem.getFname();
            String lastname = affiliatesItem.getLname();
            String jobTitle = affiliatesItem.getJtitle();
            String company = affiliatesItem.getCompany();

            if (convertView != null && convertView.getTag().equals(viewHolderItem)) {
                this.viewHolderItem = (ViewHolderItem) convertView.getTag();

            } else {

                convertView = inflater.inflate(R.layout.listitem_affiliates, parent, false);
                // Set the holder
                viewHolderItem = new ViewHolderItem();
                convertView.setTag(viewHolderItem);

            }

            viewHolderItem.title = (TextView) convertView.findViewById(R.id.affiliates_title);
            viewHolderItem.subTitle = (TextView) convertView.findViewById(R.id.affiliates_subTitle);
            viewHolderItem.description = (TextView) convertView.findViewById(R.id.affiliates_description);
            viewHolderItem.navArrow = convertView.findViewById(R.id.nav_arrow);
            viewHolderItem.speakerIcon = convertView.findViewById(R.id.speakerIcon);
            viewHolderItem.twitterIcon = convertView.findViewById(R.id.twitterIcon);
            viewHolderItem.facebookIcon = convertView.findViewById(R.id.facebookIcon);
            viewHolderItem.linkedInIcon = convertView.findViewById(R.id.linkedinIcon);
            viewHolderItem.instagramIcon = convertView.findViewById(R.id.instagramIcon);
            viewHolderItem.imageView = (ImageView) convertView.findViewById(R.id.list_image);
            viewHolderItem.newMember = (TextView) convertView.findViewById(R.id.is_new_id);

            if (viewHolderItem.title != null) {
                // Name shown as "last, first", e.g. "Doe" and "Jane" give "Doe, Jane".
                viewHolderItem.title.setText(lastname + ", " + firstname);
            }

            if (viewHolderItem.subTitle != null) {
                viewHolderItem.subTitle.setText(jobTitle);
            }

            if (viewHolderItem.description != null) {
                // getComm_member must not be null here. A non-empty value makes the description
                // the company, a blank line, then a tab and the committee text; an empty value
                // shows the company alone.
                if (!affiliatesItem.getComm_member().equals("")) {
                    SpannableStringBuilder fullBody = new SpannableStringBuilder();

                    fullBody.append(new SpannableString(company+"\n\n"));

                    SpannableString tab = new SpannableString("\t" + affiliatesItem.getComm_member());

                    // The span covers index 0 to 1, which is only the leading tab, so the
                    // committee image replaces that one character and the committee text follows
                    // it.
                    tab.setSpan(new ImageSpan(context, R.mipmap.committee), 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    fullBody.append(tab);

                    viewHolderItem.description.setText(fullBody);

                } else {
                    viewHolderItem.description.setText(company);
                }
            }

            // Every icon is hidden first and shown again only when its handle is set, so a reused
            // row shows no icon of an earlier affiliate.
            viewHolderItem.instagramIcon.setVisibility(View.GONE);
            viewHolderItem.twitterIcon.setVisibility(View.GONE);
            viewHolderItem.facebookIcon.setVisibility(View.GONE);
            viewHolderItem.linkedInIcon.setVisibility(View.GONE);
            if(!TextUtils.isEmpty(affiliatesItem.getInstagram())) {
                viewHolderItem.instagramIcon.setVisibility(View.VISIBLE);
                // The listener captures this row's final affiliatesItem, so a click reads the
                // handle at click time. A reused row gets a fresh listener whenever its new
                // affiliate has a handle.
                viewHolderItem.instagramIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String instagram = affiliatesItem.getInstagram();
                        if(!URLUtil.isValidUrl(instagram)){
                            instagram =  "https://instagram.com/" + instagram;
                        }

                        openSocila(instagram);
                    }
                });
            }
            if(!TextUtils.isEmpty(affiliatesItem.getTwitter())) {
                viewHolderItem.twitterIcon.setVisibility(View.VISIBLE);
                viewHolderItem.twitterIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String twitter = affiliatesItem.getTwitter();
                        if(!URLUtil.isValidUrl(twitter)){
                            twitter =  "https://twitter.com/" + twitter;
                        }
                        openSocila(twitter);
                    }
                });
            }
            if(!TextUtils.isEmpty(affiliatesItem.getFacebook())) {
                viewHolderItem.facebookIcon.setVisibility(View.VISIBLE);
                viewHolderItem.facebookIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String facebook = affiliatesItem.getFacebook();
                        if(!URLUtil.isValidUrl(facebook)){
                            facebook =  "https://facebook.com/" + facebook;
                        }
                        openSocila(facebook);

                    }
                });
            }
            if(!TextUtils.isEmpty(affiliatesItem.getLinkedin())) {
                viewHolderItem.linkedInIcon.setVisibility(View.VISIBLE);
                viewHolderItem.linkedInIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String linkedin = affiliatesItem.getLinkedin();
                        if(!URLUtil.isValidUrl(linkedin)){
                            linkedin =  "https://linkedin.com/" + linkedin ;
                        }
                        openSocila(linkedin);
                    }
                });
            }

            // The nav arrow is always shown. The new-member and speaker flags are set in both
            // directions so a reused row loses the previous affiliate's flags.
            viewHolderItem.navArrow.setVisibility(View.VISIBLE);
            viewHolderItem.newMember.setVisibility(affiliatesItem.getIs_new_member() ? View.VISIBLE : View.GONE);
            viewHolderItem.speakerIcon.setVisibility(affiliatesItem.getIs_speaker() ? View.VISIBLE : View.GONE);
            // Picture URL is the API base plus the profile-picture path, with assoc_id, api_key
            // and aff_id as query parameters; e.g. aff_id 42 ends the URL with "&aff_id=42".
            String imageUrl = commonPlist.apiUrl + commonPlist.profilePicture + String.format("?assoc_id=%s&api_key=%s&aff_id=%s", config.assocId, config.apiKey,affiliatesItem.getAff_id());
            imageLoader.displayImage(imageUrl, viewHolderItem.imageView);
        }
        return convertView;
    }

    /**
     * Starts an ACTION_VIEW intent on the adapter's context without FLAG_ACTIVITY_NEW_TASK, so
     * that context is expected to be an Activity. If no installed app can handle the URL,
     * startActivity throws ActivityNotFoundException.
     */
    private void openSocila(String url) {
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        context.startActivity(i);
    }
}
