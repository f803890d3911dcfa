/*
 * A screen that lists the user's favourites and has a search box. onCreate applies the branded
 * theme, builds a custom action bar whose cross icon closes the screen, and asks FavouritesHelper
 * for the list, using the intent extras with entityName set to "UserFavorites". Each tap on the
 * search icon repeats that request with the typed text. Both requests report to one listener,
 * which either fills the RecyclerView with a new FavouritesListAdapter or hides the list and shows
 * a localized no-favourites message.
 */
package com.selvimex.favourites;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selvimex.androidutils.FavouritesHelper;
import com.selvimex.androidutils.R;
import com.selvimex.androidutils.brandingmanager.CXBranding;
import com.selvimex.androidutils.localization.LocalizationHelper;
import com.selvimex.domain.appmsg.AppMessage;
import com.selvimex.domain.home.HomeList;

import java.util.List;

public class FavouritesListActiviy extends AppCompatActivity {
    RecyclerView favoriteList;
    EditText favSearchTxt;
    TextView searchIcon, msgNoResulsFound, favSearchIcon;
    Typeface typeface;
    Bundle bundle;

    /**
     * The initial load and every search share this listener, and each success replaces the adapter
     * with a fresh one.
     */
    FavouriteListner favouriteListner = new FavouriteListner() {
        @Override
        public void onFavourateListSuccess(HomeList[] result, boolean isUnFavourite, String searchText) {
            // A null result changes nothing, so the previous list or message stays on screen. An
            // empty array shows the list with no rows and hides the message.
            if (result != null) {
                favoriteList.setVisibility(View.VISIBLE);
                msgNoResulsFound.setVisibility(View.GONE);
                FavouritesListAdapter favouritesListAdapter = new FavouritesListAdapter(FavouritesListActiviy.this, result);
                favoriteList.setAdapter(favouritesListAdapter);
            }
        }

        @Override
        public void onFailure(List<AppMessage> appMessages) {
            msgNoResulsFound.setVisibility(View.VISIBLE);
            favoriteList.setVisibility(View.GONE);
            msgNoResulsFound.setText(LocalizationHelper.getInstance().getLocaleMessage(getResources().getString(R.string.NO_FAVOURITES), getResources().getString(R.string.NO_FAVOURITES)));
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so that the inflated layout and action bar
        // pick it up.
        setAppTheme();
        setContentView(R.layout.activity_favourites_list);
        // The typeface must be loaded before createActionBar, which sets it on the cross icon. In
        // the reverse order the icon would get a null typeface.
        typeface = Typeface.createFromAsset(getAssets(), "fonts/ccmize.ttf");
        createActionBar();
        favoriteList = findViewById(R.id.favourites_list);
        searchIcon = findViewById(R.id.txt_entity_search_icon);
        msgNoResulsFound = findViewById(R.id.txt_msg_noresultsfound);
        favSearchTxt = findViewById(R.id.et_fav_search_entity);
        // This looks up the same id as searchIcon, so both fields point to one view: the icon that
        // gets the font and the search click handler.
        favSearchIcon = findViewById(R.id.txt_entity_search_icon);

        searchIcon.setTypeface(typeface);
        favoriteList.setHasFixedSize(true);
        favoriteList.setLayoutManager(new LinearLayoutManager(this));

        // The same bundle is reused for every request, so "entityName" stays set and
        // "search_text" holds the latest query.
        bundle = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        bundle.putString("entityName","UserFavorites");
        FavouritesHelper.getInstance().getFavouriteList(this, bundle, favouriteListner);
        favSearchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text is sent exactly as typed, even when it is empty, and it overwrites the
                // query from the previous search.
                bundle.putString("search_text",favSearchTxt.getText().toString());
                FavouritesHelper.getInstance().getFavouriteList(FavouritesListActiviy.this, bundle, favouriteListner);
            }
        });
    }

    /**
     * Hides the default home, title and up elements, then installs an inflated custom view that
     * has a localized title and a cross icon. Both are coloured through CXBranding.
     */
    public void createActionBar() {
        ActionBar actionbar = getSupportActionBar();
        actionbar.setDisplayShowHomeEnabled(false);
        actionbar.setDisplayShowTitleEnabled(false);
        actionbar.setDisplayHomeAsUpEnabled(false);
        View view = LayoutInflater.from(this).inflate(R.layout.favourites_custom_actionbar, null);
        TextView tv_actionbar_title = view.findViewById(R.id.tv_fav_cross_actionbar_title);
        tv_actionbar_title.setText(LocalizationHelper.getInstance().getLocaleString(getResources().getString(R.string.FAVOURITES), getResources().getString(R.string.FAVOURITES)));
        TextView tv_fav_cross_Image = view.findViewById(R.id.tv_fav_cross_Image);
        // The cross is a glyph string that only renders as an icon when the icon typeface is set
        // on the next line.
        tv_fav_cross_Image.setText(R.string.icon_cross);
        tv_fav_cross_Image.setTypeface(typeface);
        tv_fav_cross_Image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                // The transition is overridden after finish so the screen slides out to the right.
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
            }
        });

        CXBranding.getInstance().setActionBarTitleColor(this, tv_actionbar_title);
        CXBranding.getInstance().setActionBarBackArrowColor(this, tv_fav_cross_Image);
        CXBranding.getInstance().setActionBarColor(this, view);
        actionbar.setCustomView(view);
        // The custom view set just above is only displayed once this flag is enabled.
        actionbar.setDisplayShowCustomEnabled(true);

    }

    /**
     * Delegates to CXBranding, passing BlueActionBarTheme as the style to apply.
     */
    private void setAppTheme() {
        CXBranding brandingInst = CXBranding.getInstance();
        brandingInst.setAppTheme(this, R.style.BlueActionBarTheme);
    }
}
