/*
 * Shows one remote image in a dialog without a title. newInstance stores the URL in the fragment
 * arguments so it survives recreation. onCreateView reads the URL back and hands it to AQuery,
 * which loads it into the layout's image view, and onStart then sizes the window to part of the
 * screen.
 */
package ru.bridenia.apps.store.flowersshop.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.DialogFragment;

import com.androidquery.AQuery;

import ru.bridenia.apps.store.flowersshop.R;

public class ImageViewerDialogFragment extends DialogFragment {
    private static final String URL_KEY = "URL_KEY";

    public static ImageViewerDialogFragment newInstance(String url) {
        ImageViewerDialogFragment fragment = new ImageViewerDialogFragment();
        Bundle b = new Bundle();
        b.putString( URL_KEY, url );
        fragment.setArguments( b );
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Hides the title bar; this must happen before the dialog's content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate( R.layout.fragment_imageviewer, container );
        // A missing or null URL is passed to AQuery unchanged.
        String url = getArguments().getString( URL_KEY );
        AQuery aq = new AQuery(v);
        aq.id( R.id.imageViewerImage ).image(url);
        return v;
    }

    // Задаем размер диалогового окна
    @Override
    public void onStart() {
        super.onStart();
        final Dialog dialog = getDialog();
        if (dialog!=null) {
            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // A 1080×1920 px screen gives a 972×1344 dialog; the int cast drops any fraction.
            int width = (int) (metrics.widthPixels * 0.90);
            int height = (int) (metrics.heightPixels * 0.70);
            dialog.getWindow().setLayout(width, height);
        }
    }
}
