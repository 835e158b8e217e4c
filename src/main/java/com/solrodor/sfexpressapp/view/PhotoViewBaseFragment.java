/*
 * Empty support-library Fragment subclass with no members of its own.
 */
package com.solrodor.sfexpressapp.view;

import android.support.v4.app.Fragment;

public class PhotoViewBaseFragment extends Fragment {
}
