/*
 * Supplies three tab pages holding the music, album and video fragments at positions 0, 1 and 2,
 * with page titles in the same order.
 */
package org.ixratec.app.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import org.ixratec.app.view.fragment.artistTbs.ArtistAlbumTabFragment;
import org.ixratec.app.view.fragment.artistTbs.ArtistMusicTabFragment;
import org.ixratec.app.view.fragment.artistTbs.ArtistVideoTabFragment;

public class ArtistPagerAdapter extends FragmentPagerAdapter {
    public ArtistPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // A new fragment is created per call. FragmentPagerAdapter asks for one only when it has
        // no fragment for that position yet. Positions outside 0 to 2 return null.
        switch (position) {
            case 0:
                return new ArtistMusicTabFragment();

            case 1:
                return new ArtistAlbumTabFragment();

            case 2:
                return new ArtistVideoTabFragment();

        }
        return null;
    }

    @Override
    public int getCount() {
        // This count must match the cases in getItem and getPageTitle, or a page would get a null
        // fragment or title.
        return 3;
    }

    @Override
    public CharSequence getPageTitle(int position) {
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
