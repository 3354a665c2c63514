/*
 * Builds a detail screen for one affiliate from the launching Intent's extras: name, subtitle,
 * company, address, an optional biography and optional social-link icons. It also loads a profile
 * picture over the network and lists the affiliate's submissions from a four-table SQL join.
 * Everything is set up in onCreate. The submission list gets a section header at position 0, so
 * onItemClick shifts each tapped position back by one before indexing affiliatesJoinList. It then
 * opens PresentationDetail with extras formatted from that row.
 */
package com.renviro.View;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.renviro.Adapter.SubmissionArrayAdapter;
import com.renviro.DatabaseModel.AffiliatesJoinModel;
import com.renviro.LandingPageActivity;
import com.renviro.R;
import com.renviro.Services.AffiliatesJoinQuery;
import com.renviro.Util.CommonPlist;
import com.renviro.Util.Config;
import com.renviro.Util.DateTime;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

public class AffiliatesBio extends BaseActivity implements AdapterView.OnItemClickListener {
    Toolbar actionBar;
    TextView title, subTitle, company;
    LinearLayout bioLayout;
    TextView bioTitle, bioDesc;
    TextView address;
    ImageView twitterIcon, facebookIcon, instagramIcon, linkedInIcon;
    ListView submissionList;
    ArrayList<AffiliatesJoinModel> affiliatesJoinList;
    SubmissionArrayAdapter submissionArrayAdapter;
    /**
     * Table names spliced into the join query below; the sessions table is written inline in the
     * query instead.
     */
    private static final String TABLE_AFFILIATES = "affiliates";
    private static final String TABLE_PARTICIPANTS = "participants";
    private static final String TABLE_ABSTRACTS = "abstracts";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_affiliates_info);


        actionBar = findViewById(R.id.affiliates_bio_toolbar);
        actionBar.setTitle("Attendee Details");
        actionBar.inflateMenu(R.menu.menu_item_home);
        // The home menu item closes this screen, opens LandingPageActivity, and returns true to
        // consume the click.
        actionBar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                AffiliatesBio.this.finish();
                Intent intent = new Intent(AffiliatesBio.this, LandingPageActivity.class);
                AffiliatesBio.this.startActivity(intent);
                return true;
            }
        });

        setSupportActionBar(actionBar);

        setupDrawerMenu(actionBar);

        title = (TextView) findViewById(R.id.affiliates_titleName);
        title.setText(getIntent().getStringExtra("title"));

        subTitle = (TextView) findViewById(R.id.affiliates_subTitleName);
        subTitle.setText(getIntent().getStringExtra("subTitle"));


        company = (TextView) findViewById(R.id.affiliates_subTitleCompany);
        company.setText(getIntent().getStringExtra("company"));


        bioLayout = findViewById(R.id.affiliates_bio);
        bioTitle = findViewById(R.id.affiliates_bio_title);
        bioDesc = findViewById(R.id.affiliates_bio_desc);

        twitterIcon = (ImageView) findViewById(R.id.twitterIcon);
        facebookIcon = (ImageView) findViewById(R.id.facebookIcon);
        linkedInIcon = (ImageView) findViewById(R.id.linkedinIcon);
        instagramIcon = (ImageView) findViewById(R.id.instagramIcon);

        address = (TextView) findViewById(R.id.affiliates_address);
        // A missing city, state or country becomes a single space, so the format always gets three
        // values. For example, "Austin", null and "USA" give "Austin   USA", with three spaces in
        // the middle.
        String cityString = getIntent().getStringExtra("city") == null
                ? " " : getIntent().getStringExtra("city");
        String stateString = getIntent().getStringExtra("state") == null
                ? " " : getIntent().getStringExtra("state");
        String countryString = getIntent().getStringExtra("country") == null
                ? " " : getIntent().getStringExtra("country");
        String addressString = String.format("%s %s %s",
                cityString,
                stateString,
                countryString);
        address.setText(addressString);

        String bioString = getIntent().getStringExtra("biography");
        // An empty biography hides the container and both its text views. Otherwise the heading
        // comes from a string resource and the body from the extra.
        if (bioString.isEmpty()) {
            bioLayout.setVisibility(View.GONE);
            bioTitle.setVisibility(View.GONE);
            bioDesc.setVisibility(View.GONE);
        } else {
            bioTitle.setText(R.string.bio_title);
            bioDesc.setText(bioString);
        }


        final String instagram = getIntent().getStringExtra("instagram");
        if (!TextUtils.isEmpty(instagram)) {
            instagramIcon.setVisibility(View.VISIBLE);
            instagramIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String url = instagram;
                    if (!URLUtil.isValidUrl(url)) {
                        url = "https://instagram.com/" + url;
                    }

                    openSocila(url);
                }
            });
        }

        // Follows the same rule as the Instagram icon, with a Twitter base for bare handles.
        final String twitter = getIntent().getStringExtra("twitter");
        if (!TextUtils.isEmpty(twitter)) {
            twitterIcon.setVisibility(View.VISIBLE);
            twitterIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String url = twitter;
                    if (!URLUtil.isValidUrl(url)) {
                        url = "https://twitter.com/" + url;
                    }

                    openSocila(url);
                }
            });
        }

        // Follows the same rule, with a Facebook base for bare handles.
        final String facebook = getIntent().getStringExtra("facebook");
        if (!TextUtils.isEmpty(facebook)) {
            facebookIcon.setVisibility(View.VISIBLE);
            facebookIcon.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    String url = facebook;
                    if (!URLUtil.isValidUrl(url)) {
                        url = "https://facebook.com/" + url;
                    }

                    openSocila(url);
                }
            });
        }

        // Follows the same rule, with a LinkedIn base for bare handles.
        final String linkedin = getIntent().getStringExtra("linkedin");
        if (!TextUtils.isEmpty(linkedin)) {
            linkedInIcon.setVisibility(View.VISIBLE);
            linkedInIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String url = linkedin;
                    if (!URLUtil.isValidUrl(url)) {
                        url = "https://linkedin.com/" + url;
                    }

                    openSocila(url);
                }
            });
        }

        // Defaults to 0 when the extra is absent. The id is concatenated straight into the SQL.
        // The query links affiliates to participants to abstracts to sessions, and orders rows by
        // date and then start time, so the list reads chronologically.
        final int affId = getIntent().getIntExtra("affId", 0);
        String query = "SELECT t2.role, t3.ssn_id, t3.abstract_id, t3.title, t3.type, " +
                "t3.date, t3.start_time, t3.end_time, t3.poster_seq, t2.s_title, t3.room, t3.sub_type, " +
                "t4.poster_ssn  FROM " +
                TABLE_AFFILIATES + " AS t1, " +
                TABLE_PARTICIPANTS + " AS t2, " +
                TABLE_ABSTRACTS + " AS t3, " +
                "sessions as t4 " +
                "WHERE t1.aff_id = t2.aff_id and t2.abstract_id = t3.abstract_id and t1.aff_id = "
                + affId + " and t4.ssn_id=t3.ssn_id order by t3.date asc, t3.start_time asc";

        // This same list object backs the adapter and is the list onItemClick indexes into, so
        // both must stay in step.
        affiliatesJoinList = AffiliatesJoinQuery.getAffiliatesParticipantsDetails(this, query);



        submissionList = (ListView) findViewById(R.id.submission_list);
        submissionList.setOnItemClickListener(this);

        // With no submissions the list is hidden. Otherwise the adapter is attached and a section
        // header is inflated with the ListView as layout parent but not attached, leaving
        // addHeaderView to place it at position 0.
        if (affiliatesJoinList.isEmpty()) {
            submissionList.setVisibility(View.GONE);
        } else {
            setSubmissionAdapter(affiliatesJoinList);
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View headerView = inflater.inflate(R.layout.listview_section, submissionList, false);
            submissionList.addHeaderView(headerView);
        }


        // The ImageLoader singleton is given a default configuration the first time any screen
        // needs it; later screens reuse it.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext()).build();
            ImageLoader.getInstance().init(config);
        }

        ImageLoader imageLoader = ImageLoader.getInstance();

        ImageView listImage = (ImageView) findViewById(R.id.list_image);

        Config config = Config.getInstance(this);
        CommonPlist cp = CommonPlist.getInstance(this);
        // The picture URL is the API base plus the profile-picture path, with assoc_id, api_key
        // and the affiliate id as query parameters. For example, affId 42 ends in "&aff_id=42".
        String url = cp.apiUrl + cp.profilePicture;
        url += String.format("?assoc_id=%s&api_key=%s&aff_id=%s", config.assocId, config.apiKey, affId);

        imageLoader.displayImage(url, listImage);


    }

    /**
     * Hands the URL to any app that handles ACTION_VIEW for it, such as a browser or the network's
     * own app.
     */
    private void openSocila(String url) {

        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));

    }


    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * The superclass call finishes the activity first. The transition override then replaces the
     * exit animation with a slide back to the left.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        slideLeft();
    }

    @Override
    public void slideLeft() {
        overridePendingTransition(R.anim.slide_in_left,
                R.anim.slide_out_right);
    }

    /**
     * Called right after startActivity so the next screen slides in from the right.
     */
    public void slideRight() {
        this.overridePendingTransition(R.anim.slide_in_right,
                R.anim.slide_out_left);
    }

    /**
     * The first call creates the adapter around the given list and the inherited backgroundColor.
     * Later calls only notify the existing adapter, so they redraw the list it already holds, and
     * a different list passed in is not picked up.
     */
    public void setSubmissionAdapter(ArrayList<AffiliatesJoinModel> submissions) {
        if (submissionArrayAdapter == null) {
            submissionArrayAdapter = new SubmissionArrayAdapter(this, android.R.layout.simple_list_item_1, submissions, backgroundColor);
            this.submissionList.setAdapter(submissionArrayAdapter);
        } else {
            submissionArrayAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Position 0 is the section header view
        if (position == 0)
            return;

        // Subtracting one removes the header offset: tapping the first submission row gives
        // position 1, which reads index 0.
        AffiliatesJoinModel affiliatesJoinModel = affiliatesJoinList.get(position - 1);

        // The line reads as the formatted day, the start time, a dash and the end time.
        String sTime = DateTime.formatDateDay(affiliatesJoinModel.getDate()) + " " + DateTime.formatTime(affiliatesJoinModel.getStartTime()) + " - " + DateTime.formatTime(affiliatesJoinModel.getEndTime());
        String subType = affiliatesJoinModel.getType();
        String sDate = affiliatesJoinModel.getDate();
        String room = affiliatesJoinModel.getRoom();
        String formattedDate = DateTime.formatDate(sDate);
        String date = DateTime.capitalizeDate(formattedDate);
        int abstract_id = affiliatesJoinModel.getAbstract_id();
        String submissionTitle = affiliatesJoinModel.getTitle();
        String posterSeq = affiliatesJoinModel.getPoster_seq();
        // A poster sequence is kept only when it is non-null, non-empty and free of the literal
        // "(null)". It then gains a middle-dot separator, so "P12" and a title show as "P12  ·
        // Title". Otherwise it adds nothing.
        if (posterSeq != null && !posterSeq.contains("(null)") && !TextUtils.isEmpty(posterSeq)) {
            posterSeq = posterSeq + "  " + "\u00b7" + "  ";
        } else {
            posterSeq = "";
        }

        Intent intent = new Intent(this, PresentationDetail.class);


        intent.putExtra("title", affiliatesJoinModel.getTitle());
        // The first line of the subtitle is the time; the second is the room and the type
        // separated by a middle dot.
        intent.putExtra("subTitle", sTime + "\n" + room + "  " + "\u00b7" + "  " + subType);
        intent.putExtra("submissionTitle", posterSeq + submissionTitle);
        intent.putExtra("date", date);
        intent.putExtra("abstractId", abstract_id);
        intent.putExtra("ssnId", affiliatesJoinModel.getSsn_id());


        // Starting the activity before slideRight lets the override apply to this transition.
        startActivity(intent);
        slideRight();

    }


}
