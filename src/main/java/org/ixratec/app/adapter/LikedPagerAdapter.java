/*
 * Supplies the three liked-content tabs to a pager: music, album and video fragments at positions
 * 0, 1 and 2, with a fixed title for each position.
 */
package org.ixratec.app.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import org.ixratec.app.view.fragment.likedTabs.LikedAlbumTabFragment;
import org.ixratec.app.view.fragment.likedTabs.LikedMusicTabFragment;
import org.ixratec.app.view.fragment.likedTabs.LikedVideoTabFragment;

public class LikedPagerAdapter extends FragmentPagerAdapter {
    public LikedPagerAdapter(@NonNull FragmentManager fm) {
        super(fm);
    }

    @Nullable
    @Override
    public Fragment getItem(int position) {
        // A new fragment is built on each call. Any position other than 0 to 2 returns null, and
        // getCount's fixed 3 keeps the pager to those positions.
        switch (position) {
            case 0:
                return new LikedMusicTabFragment();
            case 1:
                return new LikedAlbumTabFragment();
            case 2:
                return new LikedVideoTabFragment();
        }
        return null;
    }

    @Override
    public int getCount() {
        return 3;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // Titles use the same 0 to 2 order as getItem, so adding or reordering a tab means
        // changing both switches and getCount together.
        switch (position) {
            case 0:
                return "موزیک";
            case 1:
                return "آلبوم";
            case 2:
                return "ویدیو";
        }
        return null;
    }
}
