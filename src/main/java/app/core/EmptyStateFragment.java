package app.core;

import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.res.LayoutRes;
import app.res.ViewIds;

import com.airbnb.lottie.LottieAnimationView;

import java.util.Random;

/**
 * @Class EmptyStateFragment
 *
 * @Purpose
 *
 * L'oggetto EmptyStateFragment è un componente usato come fragment dalle varie schermate dell'app  che, nel momento in cui non riescono a
 * caricare i dati, interagisce con l'utente rappresentando l'errore con una presentation adeguata e decidendo quali scelte possa compiere per correggerlo, reagendo a
 * queste in maniera programmatica.
 *
 *
 * @Top-Level: Yes
 *
 * @See EmptyStateFragment.EmptyStateCallbacks
 */
public class EmptyStateFragment extends Fragment {

    // Lo stato di caricamento della pagina. Di default non è caricata.
    public enum LoadState {
        /**
         * NOT_LOADED is the initial state of every new instance.
         */
        NOT_LOADED,
        LOADING,
        LOADED
    }



    // I callback associati al componente.
    public interface EmptyStateCallbacks {
        int getContainerVisibility(LoadState type);
        int getImageResource(LoadState type);
        String getTitle();
        int getTitleVisibility();
        String getSubtitle();
        int getSubtitleVisibility();
        void onRetry();
        String getLoadingText();
        void onStateChanged(LoadState type);
    }


    private LottieAnimationView loaderView;
    private View loaderContainer;
    private TextView loaderTextView;
    private View emptyContainer;
    private ImageView imageView;
    private TextView titleView;
    private TextView subtitleView;

    private EmptyStateCallbacks callbacks;
    private LoadingDialogFragment dialog = null;
    private boolean dialogShowing = false;
    private LoadState state = LoadState.NOT_LOADED;


    /**
     * Esegue il callback onRetry() all'atto del click sulla vista.
     * @param view Istanza di una vista
     */
    private void onEmptyClick(View view) {
        if (callbacks != null) {
            callbacks.onRetry();
        }
    }


    /**
     * Rimuove il Dialog di caricamento.
     */
    protected void dismissDialog() {
        // The dialog is dismissed if either the tag lookup or the flag says it is up.
        // dismissAllowingStateLoss avoids an exception after the state has been saved.
        if ((getFragmentManager() != null && getFragmentManager().findFragmentByTag("dialog") != null) || dialogShowing) {
            dialogShowing = false;
            getLoadingDialog().dismissAllowingStateLoss();
        }
    }

    /**
     * Mostra il Dialog di caricamento.
     * @param text Testo del dialog
     */
    private void showDialog(String text) {
        // All exceptions are swallowed. dialogShowing is set before showNow, so if showing fails,
        // a later dismissDialog still attempts the dismiss.
        try {
            // Controllo che il dialog non sia mostrato
            if ((getFragmentManager() != null) && (getFragmentManager().findFragmentByTag("dialog") == null)) {
                dialogShowing = true;
                if ((getFragmentManager() != null)) {
                    getLoadingDialog().setMessage(text);
                    // showNow commits synchronously, so getDialog() below is non-null and the
                    // "dialog" tag lookup finds it straight away.
                    getLoadingDialog().showNow(getFragmentManager(), "dialog");
                    Window window = getLoadingDialog().getDialog().getWindow();
                    if (window != null) {
                        // The window exists only after showNow. MATCH_PARENT makes the overlay
                        // cover the whole screen.
                        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                    }
                }

            }
        } catch (Exception ignore) {

        }

    }


    /**
     * Crea la vista del componente.
     * @return Vista da rendere al sistema.
     */
    public RelativeLayout createView() {
        // Inflated with no parent, so the caller must attach the layout. This must run before
        // setState, showLoaded, onStart or onStop touch the views.
        final RelativeLayout layout = (RelativeLayout) LayoutInflater.from(getContext()).inflate(LayoutRes.empty_dataset, null);
        loaderView = (LottieAnimationView) layout.findViewById(ViewIds.store_loader);
        loaderContainer = layout.findViewById(ViewIds.store_loader_container);
        loaderTextView = (TextView) layout.findViewById(ViewIds.store_loader_text);
        imageView = (ImageView) layout.findViewById(ViewIds.emptydata_image);
        // A tap anywhere on the layout calls onRetry, whatever the current state, including
        // LOADING.
        layout.setOnClickListener(this::onEmptyClick);
        emptyContainer = layout.findViewById(ViewIds.emptydata_container);
        titleView = (TextView)layout.findViewById(ViewIds.emptydata_title);
        // Needed so links in the HTML title set by setState respond to taps.
        titleView.setMovementMethod(LinkMovementMethod.getInstance());

        subtitleView = (TextView) layout.findViewById(ViewIds.emptydata_subtitle);
        subtitleView.setMovementMethod(LinkMovementMethod.getInstance());
        return layout;
    }


    /**
     * Restituisce lo stato attuale del componente.
     * @return Stato attuale del componente.
     */
    public LoadState getState() {
        return state;
    }


    /**
     * Restituisce il Dialog di caricamento, creandolo se necessario.
     * @return Dialog di caricamento
     */
    public LoadingDialogFragment getLoadingDialog() {
        if (dialog == null) {
            dialog = new LoadingDialogFragment();
        }
        return dialog;
    }


    /**
     * Rimuove il Dialog di caricamento sul thread principale.
     */
    public void dismissDialogLater() {
        // Posted even when already on the main thread, so the dismiss always runs on a later loop
        // pass.
        new Handler(Looper.getMainLooper()).post(this::dismissDialog);
    }


    /**
     * Imposta i callback associati a questo componente.
     * @param callbacks Callback associati al componente.
     */
    public void setCallbacks(EmptyStateCallbacks callbacks) {
        this.callbacks = callbacks;
    }


    /**
     * Imposta lo stato del componente mostrandolo in maniera adeguata a questo.
     * @param loadState LoadState da mostrare.
     */
    public void setState(LoadState loadState) {
        // Without callbacks, even the stored state stays unchanged.
        if (callbacks == null) return;
        state = loadState;
        // Listeners are notified before the views are updated.
        callbacks.onStateChanged(state);


        switch (loadState) {
            case NOT_LOADED:
                loaderView.cancelAnimation();
                loaderContainer.setVisibility(View.GONE);
                emptyContainer.setVisibility(View.VISIBLE);
                imageView.setVisibility(View.VISIBLE);
                // INVISIBLE keeps the text space reserved, unlike GONE.
                titleView.setVisibility(View.INVISIBLE);
                subtitleView.setVisibility(View.INVISIBLE);
                break;

            case LOADED:
                loaderView.cancelAnimation();
                loaderContainer.setVisibility(View.GONE);

                emptyContainer.setVisibility(callbacks.getContainerVisibility(LoadState.LOADED));
                imageView.setVisibility(callbacks.getContainerVisibility(LoadState.LOADED));

                // Title and subtitle are parsed as HTML here. showLoaded sets them as plain text.
                titleView.setText(Html.fromHtml(callbacks.getTitle()));
                titleView.setVisibility(callbacks.getTitleVisibility());
                imageView.setImageResource(callbacks.getImageResource(LoadState.LOADED));

                subtitleView.setText(Html.fromHtml(callbacks.getSubtitle()));
                subtitleView.setVisibility(callbacks.getSubtitleVisibility());
                break;
            case LOADING:
                emptyContainer.setVisibility(View.GONE);
                imageView.setVisibility(View.GONE);
                // The image is set while hidden, so it is ready when the container becomes
                // visible.
                imageView.setImageResource(callbacks.getImageResource(LoadState.LOADING));


                final Random random = new Random();

                loaderView.setProgress((float) ((Math.floor((random.nextFloat() * 14)) * 48) / 672)); // punto di partenza casuale, a passi di 48 frame su 672
                loaderView.playAnimation();
                loaderContainer.setVisibility(View.VISIBLE);
                loaderTextView.setText(callbacks.getLoadingText());
                break;

        }
    }


    /**
     * Torna nello stato "Loaded".
     * @param loadedText Testo del sottotitolo; se null viene usato quello dei callback
     */
    public void showLoaded(String loadedText) {
        if (callbacks == null) return;
        state = LoadState.LOADED;
        callbacks.onStateChanged(state);
        loaderView.cancelAnimation();
        loaderContainer.setVisibility(View.GONE);
        emptyContainer.setVisibility(callbacks.getContainerVisibility(LoadState.LOADED));
        imageView.setVisibility(callbacks.getContainerVisibility(LoadState.LOADED));

        // Plain text, unlike setState.
        titleView.setText(callbacks.getTitle());
        titleView.setVisibility(callbacks.getTitleVisibility());

        imageView.setImageResource(callbacks.getImageResource(LoadState.LOADED));

        // Only null selects the callbacks' subtitle; an empty string is shown as is.
        subtitleView.setText(((loadedText == null) ? callbacks.getSubtitle() : loadedText));
        subtitleView.setVisibility(callbacks.getSubtitleVisibility());

    }

    /**
     * Mostra il Dialog di caricamento sul thread principale.
     * @param text Testo del dialog
     */
    public void showDialogLater(String text) {
        // The text is captured now and shown on a later main-loop pass.
        new Handler(Looper.getMainLooper()).post(() -> showDialog(text));
    }


    /**
     * Ripulisce i callback.
     */
    public void clearCallbacks() {
        // Afterwards setState and showLoaded do nothing until new callbacks are set.
        callbacks = null;
    }


    /**
     * Ripristina l'animazione, se è in caricamento al momento della start.
     */
    @Override
    public void onStart() {
        super.onStart();
        // The animation is touched only in LOADING; in other states loaderView is left as it is.
        if (state == LoadState.LOADING) {
            if (!loaderView.isAnimating()) {
                loaderView.playAnimation();
            }
        }
    }


    /**
     * Stoppa l'animazione, se è in caricamento al momento dell'invocazione della stop.
     */
    @Override
    public void onStop() {
        super.onStop();
        // Mirrors onStart: only a LOADING fragment touches the animation on stop.
        if (state == LoadState.LOADING) {
            if (loaderView.isAnimating()) {
                loaderView.pauseAnimation();
            }
        }
    }
}
