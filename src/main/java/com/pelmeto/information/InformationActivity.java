package com.pelmeto.information;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.pelmeto.PelmetoActivity;
import com.pelmeto.R;
import com.pelmeto.information.adapter.ViewPagerInformationAdapter;
import com.pelmeto.information.model.InformationModel;
import com.pelmeto.util.PreferenceUtil;
import com.pelmeto.util.ResourcesUtil;

import java.util.ArrayList;

/**
 * Information pages shown once from Home: the pages scroll sideways one at a time, and closing
 * the screen (its button or Back) records that they have been seen.
 */
public class InformationActivity extends PelmetoActivity {

    /**
     * The id HomeActivity checks with PreferenceUtil.mustShowInformationActivity.
     */
    private static final String INFORMATION_ID = "informativa_Tab7sUp";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_information);

        RecyclerView pager = findViewById(R.id.information_pager);
        pager.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        new PagerSnapHelper().attachToRecyclerView(pager);
        pager.setAdapter(new ViewPagerInformationAdapter(getPages()));

        findViewById(R.id.information_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
    }

    private ArrayList<InformationModel> getPages() {
        ViewPagerInformationAdapter.TYPEOFINFORMATION type =
                ViewPagerInformationAdapter.TYPEOFINFORMATION.TYPE_ImageOnTop_TitleOnCenter_BodyOnBottom;

        ArrayList<InformationModel> pages = new ArrayList<>();
        pages.add(new InformationModel(type, R.drawable.ic_menu_info,
                                       ResourcesUtil.getString(R.string.information_location_title),
                                       ResourcesUtil.getString(R.string.information_location_body)));
        pages.add(new InformationModel(type, R.drawable.ic_menu_info,
                                       ResourcesUtil.getString(R.string.information_background_title),
                                       ResourcesUtil.getString(R.string.information_background_body)));
        return pages;
    }

    @Override
    public void onBackPressed() {
        close();
    }

    private void close() {
        PreferenceUtil.disableMustShowInformationActivity(INFORMATION_ID);
        finish();
    }
}
