/*
 * A vertical screen inflated from one layout, whose toolbar, list, search field and icon each
 * report to the Listener. countries holds the full list from initCountryView, and shownCountries
 * holds the subset the adapter reads. filter rebuilds that subset on every text change and every
 * new list. A global layout listener, registered only while the view is attached, reports keyboard
 * changes, and only when the state flips.
 */
package mobi.evraren.garsavex.views.country.ui;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import mobi.evraren.garsavex.R;
import mobi.evraren.garsavex.data.Country;
import mobi.evraren.garsavex.layouts.GarsavexToolbar;

/**
 * The country screen: a searchable list of countries. The list follows the search text as it is
 * typed; every user action goes to the Listener.
 */
public class CountryView extends LinearLayout {

    public interface Listener {
        void onBackButtonPressed();

        void onLanguageClicked();

        void onCountrySelected(@NonNull Country country);

        void onKeyboardShown();

        void onKeyboardClosed();

        void onSearchTouched();

        void onSearchIconTouched();

        void onTextEdited(String text);
    }

    /**
     * Set once in the constructor; every row, button and keyboard event reports to it.
     */
    private Listener listener;
    private TextView titleView;
    private EditText searchInput;
    private ImageView searchIcon;
    private View progress;

    /**
     * initCountryView replaces this with the caller's list object itself, not a copy.
     */
    private List<Country> countries = new ArrayList<>();
    /**
     * Cleared and refilled in place, so the adapter always reads the same list object.
     */
    private final List<Country> shownCountries = new ArrayList<>();
    /**
     * Last reported state; it starts closed, so a first layout without a keyboard reports nothing.
     */
    private boolean keyboardShown = false;

    private final RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // ViewHolder is abstract, hence the empty subclass; the row layout's root is used as
            // the TextView.
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.vrff_country_item, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // The click listener is set again on each bind, so a recycled row reports the country
            // it now shows.
            final Country country = shownCountries.get(position);
            ((TextView) holder.itemView).setText(country.getName());
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onCountrySelected(country);
                }
            });
        }

        @Override
        public int getItemCount() {
            // The count follows the filtered list, not the full one.
            return shownCountries.size();
        }
    };

    /**
     * Tells the keyboard apart by the part of the screen that the window no longer shows: a
     * keyboard hides more than a quarter of it, the system bars less.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener keyboardListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            Rect visible = new Rect();
            getWindowVisibleDisplayFrame(visible);
            int screenHeight = getRootView().getHeight();
            // Example: a root height of 2000 with visible.bottom at 1200 hides 800, more than 500,
            // so the keyboard is shown; with bottom at 1900 only 100 is hidden, so it is not.
            boolean shown = screenHeight - visible.bottom > screenHeight / 4;
            // Layouts without a change send nothing, so each show or close is reported once.
            if (shown != keyboardShown) {
                keyboardShown = shown;
                if (shown) {
                    listener.onKeyboardShown();
                } else {
                    listener.onKeyboardClosed();
                }
            }
        }
    };

    public CountryView(@NonNull Context context, @NonNull Listener listener) {
        super(context);
        this.listener = listener;
        setOrientation(VERTICAL);
        inflate(context, R.layout.vrff_view_country, this);

        titleView = findViewById(R.id.country_title);
        searchInput = findViewById(R.id.country_search);
        searchIcon = findViewById(R.id.country_search_icon);
        progress = findViewById(R.id.country_progress);

        GarsavexToolbar toolbar = findViewById(R.id.country_toolbar);
        // The country screen is the root of the flow, so its toolbar closes it.
        toolbar.initToolbarClose(new GarsavexToolbar.CloseListener() {
            @Override
            public void onCloseButtonClicked() {
                CountryView.this.listener.onBackButtonPressed();
            }
        });
        toolbar.initToolbarLanguage(new GarsavexToolbar.LanguageListener() {
            @Override
            public void onLanguageClicked() {
                CountryView.this.listener.onLanguageClicked();
            }
        });

        RecyclerView list = findViewById(R.id.country_list);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(adapter);

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The list is filtered before the listener hears of the text, which it uses to
                // pick the icon.
                filter(s.toString());
                CountryView.this.listener.onTextEdited(s.toString());
            }
        });
        searchInput.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the lift of the finger reports, so one tap gives one call.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    CountryView.this.listener.onSearchTouched();
                }
                // The field still handles the touch itself.
                return false;
            }
        });
        searchIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CountryView.this.listener.onSearchIconTouched();
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with the removal in onDetachedFromWindow.
        getViewTreeObserver().addOnGlobalLayoutListener(keyboardListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        // The observer belongs to the window, so a replaced view must leave it.
        getViewTreeObserver().removeOnGlobalLayoutListener(keyboardListener);
        super.onDetachedFromWindow();
    }

    /**
     * Lists the countries, filtered by the text already in the search field.
     */
    public void initCountryView(@NonNull List<Country> countries) {
        this.countries = countries;
        // A list that comes in later, such as after a language change, keeps the current query
        // applied.
        filter(searchInput.getText().toString());
    }

    /**
     * Shows the countries whose name contains the text, ignoring case.
     */
    private void filter(String text) {
        // Example: "  Ger " becomes "ger" and keeps any name containing it. An empty query keeps
        // every country, since each name contains "".
        String query = text.trim().toLowerCase();
        shownCountries.clear();
        for (Country country : countries) {
            if (country.getName().toLowerCase().contains(query)) {
                shownCountries.add(country);
            }
        }
        // The whole list is redrawn, since rows may have been removed anywhere.
        adapter.notifyDataSetChanged();
    }

    public void showTitle() {
        titleView.setVisibility(VISIBLE);
    }

    public void hideTitle() {
        titleView.setVisibility(GONE);
    }

    public void changeIcon(int icon) {
        searchIcon.setImageResource(icon);
    }

    public void focusOnEditText() {
        searchInput.requestFocus();
        // The field takes focus first so that the keyboard opens for it.
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(searchInput, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Empties the search field; the text watcher then shows every country again.
     */
    public void deleteSearchInput() {
        // Setting the text fires afterTextChanged, which runs filter and sends onTextEdited("").
        searchInput.setText("");
    }

    public void showSnackbar() {
        // Anchored to this view, so it shows over the country screen.
        Snackbar.make(this, R.string.vrff_country_no_documents, Snackbar.LENGTH_LONG).show();
    }

    public void showProgress() {
        progress.setVisibility(VISIBLE);
    }

    public void hideProgress() {
        progress.setVisibility(GONE);
    }
}
