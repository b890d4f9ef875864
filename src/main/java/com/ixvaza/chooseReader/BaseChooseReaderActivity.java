/*
 * Shows a screen where the user picks one card reader out of three (drd50, bluepad, gardaZo),
 * limited to the models in ReaderRegistry.supportedReaders. onCreate reads boolean flags from the
 * launching Intent and starts from the name returned by getBoughtReaderName. It then lays out the
 * views and highlights the matching reader, finishing the activity if that reader is not
 * supported. Tapping a reader image moves the single highlight. The action-bar button stores and
 * reports a changed choice through the abstract hooks and then calls onReaderSelected, so
 * subclasses decide where the name is kept, how it is sent and what happens afterwards.
 */
package com.ixvaza.chooseReader;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvaza.config.ReaderRegistry;
import com.ixvaza.model.Constants;
import com.ixvaza.model.User;
import com.ixvaza.mpossdk.R;
import com.ixvaza.utils.ActivityTransitions;
import com.ixvaza.utils.FontLoader;
import com.ixvaza.utils.ImageUtils;

public abstract class BaseChooseReaderActivity extends AppCompatActivity {

    private LinearLayout imagesLayout1;
    private LinearLayout imagesLayout2;
    private RelativeLayout drd50Layout;
    private RelativeLayout bluepadLayout;
    private RelativeLayout gardaZoLayout;
    private TextView drd50Text;
    private TextView bluepadText;
    private TextView gardaZoText;
    private ImageButton drd50Image;
    private ImageButton bluepadImage;
    private ImageButton gardaZoImage;
    private ImageView drd50Tick;
    private ImageView bluepadTick;
    private ImageView gardaZoTick;
    /**
     * Only seeds the initial highlight in setupReaderSelection; after that the chosen reader is
     * whichever of the three image buttons has its selected flag set.
     */
    private String selectedReader;
    private Typeface defaultTypeface;
    private Typeface mediumTypeface;
    private Typeface boldTypeface;
    /**
     * When true, the intro texts are hidden, the up button becomes a cancel icon and the action
     * button reads ACEPTAR instead of the continue label.
     */
    protected boolean calledFromSettings;
    private AppCompatActivity activity;
    /**
     * When true, the up arrow is hidden and onBackPressed does nothing, so the action-bar button
     * is the only way to leave this screen.
     */
    protected boolean calledFromBuyReader;
    protected boolean goToCommon;
    protected boolean demoMode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_reader_fragment);

        activity = this;
        calledFromSettings = getIntent().getBooleanExtra("calledFromSettings", false);
        demoMode = getIntent().getBooleanExtra("com.ixvaza.demo", false);
        goToCommon = getIntent().getBooleanExtra("goToCommon", false);
        calledFromBuyReader = getIntent().getBooleanExtra("calledFromBuyReader", false);

        if(calledFromBuyReader)
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        else
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // From settings the bar shows the card reader title with a tinted cancel icon as the up
        // indicator; otherwise the title is blank and the default up arrow stays.
        if (calledFromSettings) {
            Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.z_content_cancelar, null);
            ImageUtils.tintDrawable(drawable, ResourcesCompat.getColor(getResources(), R.color.blue_real, null));
            activity.getSupportActionBar().setHomeAsUpIndicator(drawable);
            activity.getSupportActionBar().setTitle(R.string.cardReader);
        } else
            activity.getSupportActionBar().setTitle("");

        // getBoughtReaderName must not return null, because isEmpty is called on it; an empty
        // string means nothing is stored yet and falls back to drd50.
        selectedReader = getBoughtReaderName();
        if( selectedReader.isEmpty())
            selectedReader = "drd50";

        // setupViews must run first, because setupReaderSelection and the select and deselect
        // methods use the image, tick and text fields it assigns.
        setupViews();

        setupReaderSelection();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs each time the menu is prepared, so the old item is removed before the new one is
        // added to keep a single action_bar_button entry with the current label.
        super.onPrepareOptionsMenu(menu);
        String text = getString(R.string.action_bar_continue_button);
        if (calledFromSettings) {
            text = getString(R.string.ACEPTAR);
        }
        Button actionButton = createActionButton(text);
        menu.removeItem(R.id.action_bar_button);
        menu.add(Menu.NONE, R.id.action_bar_button, Menu.NONE, text).setActionView(actionButton).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return true;
    }

    @NonNull
    private Button createActionButton(String text) {
        // The inflated button becomes the item's action view, so taps reach this click listener
        // rather than onOptionsItemSelected.
        final Button actionButton = (Button) getLayoutInflater().inflate(R.layout.actionbar_button, null).findViewById(R.id.action_bar_button);
        actionButton.setTypeface(FontLoader.getTypeface(this, 4));
        actionButton.setText(text);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving runs before onReaderSelected, so after a successful save the subclass
                // hook sees the new name already stored; onReaderSelected runs on every tap, even
                // when the choice did not change.
                saveSelectedReader();
                onReaderSelected();
            }
        });
        return actionButton;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Only the home item (up arrow or cancel icon) is handled; it finishes the activity, and
        // the call still falls through to the superclass.
        if (id == android.R.id.home)
            exit();

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The superclass is not called, so back either exits with the slide-back transition or, in
        // the buy-reader flow, is ignored.
        if(!calledFromBuyReader)
            exit();
    }


    /**
     * Common way out for up, back, an unsupported stored reader and a failed save; subclasses also
     * call it after a selection.
     */
    protected void exit() {
        finish();
        ActivityTransitions.slideBack(this);
    }

    

    private void setupViews() {
        defaultTypeface = FontLoader.getTypeface(activity, 1);
        mediumTypeface = FontLoader.getTypeface(activity, 2);
        boldTypeface = FontLoader.getTypeface(activity, 4);

        // From settings the explanatory texts are hidden; otherwise the heading, the instructions
        // and the hint about changing the reader later get their typefaces.
        if (calledFromSettings) {
            findViewById(R.id.textLayout).setVisibility(View.GONE);
            findViewById(R.id.canChangeReaderLayout).setVisibility(View.GONE);
        } else {
            ((TextView) findViewById(R.id.whichIsYourReaderText)).setTypeface(boldTypeface);
            ((TextView) findViewById(R.id.chooseReaderModelText)).setTypeface(defaultTypeface);
            TextView canChangeReaderText = (TextView) findViewById(R.id.canChangeReaderText);
            String settingsText = getString(R.string.changeReaderSettings);
            canChangeReaderText.setTypeface(defaultTypeface);
            canChangeReaderText.setText(settingsText);
        }

        imagesLayout1 = (LinearLayout) findViewById(R.id.imagesLinearLayout1);
        imagesLayout2 = (LinearLayout) findViewById(R.id.imagesLinearLayout2);
        drd50Layout = (RelativeLayout) findViewById(R.id.drd50Layout);
        bluepadLayout = (RelativeLayout) findViewById(R.id.bluepadLayout);
        gardaZoLayout = (RelativeLayout) findViewById(R.id.gardazoLayout);
        drd50Text = (TextView) findViewById(R.id.drd50_text);
        drd50Text.setTypeface(mediumTypeface);
        bluepadText = (TextView) findViewById(R.id.bluepad_text);
        bluepadText.setTypeface(mediumTypeface);
        gardaZoText = (TextView) findViewById(R.id.gardaZo_text);
        gardaZoText.setTypeface(mediumTypeface);

        ((TextView) findViewById(R.id.audio_text)).setTypeface(defaultTypeface);
        ((TextView) findViewById(R.id.bluetooth_text)).setTypeface(defaultTypeface);
        ((TextView) findViewById(R.id.bluetooth_dsp_text)).setTypeface(defaultTypeface);

        drd50Image = (ImageButton) findViewById(R.id.drd50Image);
        bluepadImage = (ImageButton) findViewById(R.id.blupadImage);
        gardaZoImage = (ImageButton) findViewById(R.id.gardaZoImage);
        drd50Tick = (ImageView) findViewById(R.id.drd_tick);
        bluepadTick = (ImageView) findViewById(R.id.bluepad_tick);
        gardaZoTick = (ImageView) findViewById(R.id.gardaZo_tick);

        // Any other registry size keeps the rows as inflated. With two entries, both rows are
        // emptied and the second is hidden. The supported layouts are then re-added to the first
        // row in the fixed order drd50, bluepad, gardaZo, so {DRD50, GARDAZO} gives drd50 then
        // gardaZo, with bluepad left out.
        int registrySize = ReaderRegistry.supportedReaders.size();

        // With only two supported readers, show both in the first row
        if(registrySize == 2) {
            imagesLayout2.removeAllViews();
            imagesLayout2.setVisibility(View.GONE);
            imagesLayout1.removeAllViews();
            if(ReaderRegistry.supportedReaders.contains(Constants.ReaderModel.DRD50))
                imagesLayout1.addView(drd50Layout);
            if(ReaderRegistry.supportedReaders.contains(Constants.ReaderModel.BLUEPAD))
                imagesLayout1.addView(bluepadLayout);
            if(ReaderRegistry.supportedReaders.contains(Constants.ReaderModel.GARDAZO))
                imagesLayout1.addView(gardaZoLayout);
        }
    }

    private void setupReaderSelection() {
        // The stored name is matched against the literals drd50, gardazo and bluepad, and that
        // model must also be supported; any mismatch, such as a stored bluepad when BLUEPAD is not
        // in the registry, finishes the activity.
        if (selectedReader.equals("drd50")&&ReaderRegistry.supportedReaders.contains(Constants.ReaderModel.DRD50))
            selectDrd50();
        else if (selectedReader.equals("gardazo")&&ReaderRegistry.supportedReaders.contains(Constants.ReaderModel.GARDAZO))
            selectGardazo();
        else if (selectedReader.equals("bluepad")&&ReaderRegistry.supportedReaders.contains(Constants.ReaderModel.BLUEPAD))
            selectBluepad();
        else
            exit();

        // Tapping an already highlighted image does nothing; any other tap moves the highlight, so
        // at most one reader is selected at a time.
        drd50Image.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!drd50Image.isSelected())
                    selectDrd50();
            }
        });

        bluepadImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!bluepadImage.isSelected())
                    selectBluepad();
            }
        });

        gardaZoImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!gardaZoImage.isSelected())
                    selectGardazo();
            }
        });
    }

    /**
     * Each select method highlights its own reader (selected image, visible tick, blue medium
     * label) and resets the other two to an unselected image, hidden tick and black default-face
     * label, keeping exactly one reader selected.
     */
    private void selectBluepad() {
        bluepadImage.setSelected(true);
        bluepadTick.setVisibility(View.VISIBLE);
        bluepadText.setTextColor(ResourcesCompat.getColor(getResources(), R.color.blue_real, null));
        bluepadText.setTypeface(mediumTypeface);

        deselectDrd50();
        deselectGardazo();
    }

    private void selectDrd50() {
        drd50Image.setSelected(true);
        drd50Tick.setVisibility(View.VISIBLE);
        drd50Text.setTextColor(ResourcesCompat.getColor(getResources(), R.color.blue_real, null));
        drd50Text.setTypeface(mediumTypeface);

        deselectBluepad();
        deselectGardazo();
    }

    private void selectGardazo() {
        gardaZoImage.setSelected(true);
        gardaZoTick.setVisibility(View.VISIBLE);
        gardaZoText.setTextColor(ResourcesCompat.getColor(getResources(), R.color.blue_real, null));
        gardaZoText.setTypeface(mediumTypeface);

        deselectBluepad();
        deselectDrd50();
    }

    private void deselectBluepad() {
        bluepadImage.setSelected(false);
        bluepadTick.setVisibility(View.GONE);
        bluepadText.setTextColor(ResourcesCompat.getColor(getResources(), R.color.z_black, null));
        bluepadText.setTypeface(defaultTypeface);
    }

    private void deselectDrd50() {
        drd50Image.setSelected(false);
        drd50Tick.setVisibility(View.GONE);
        drd50Text.setTextColor(ResourcesCompat.getColor(getResources(), R.color.z_black, null));
        drd50Text.setTypeface(defaultTypeface);
    }

    private void deselectGardazo() {
        gardaZoImage.setSelected(false);
        gardaZoTick.setVisibility(View.GONE);
        gardaZoText.setTextColor(ResourcesCompat.getColor(getResources(), R.color.z_black, null));
        gardaZoText.setTypeface(defaultTypeface);
    }

    private void saveSelectedReader() {
        String readerToBuy;
        // The name comes from whichever image is selected: bluepad and gardazo names come from
        // string resources, and drd50 is the fallback when neither of those is selected.
        if (bluepadImage.isSelected())
            readerToBuy = getString(R.string.bluepadReader);
        else if (gardaZoImage.isSelected())
            readerToBuy = getString(R.string.gardazoReader);
        else
            readerToBuy = "drd50";

        // Nothing is saved or sent when the choice equals the stored name. saveReader runs before
        // sendSelectedReader, so a throwing save skips the report; any exception is printed and
        // the activity exits.
        if (!readerToBuy.equals(getBoughtReaderName())) {
            try {
                saveReader(readerToBuy);
                sendSelectedReader(readerToBuy);
            } catch (Exception e) {
                e.printStackTrace();
                exit();
            }
        }
    }

    /**
     * Package-private hooks: getCurrentUser supplies the account used when reporting, saveReader
     * persists a name and may throw, getBoughtReaderName returns the stored name (empty when
     * none), sendSelectedReader reports a changed name, and onReaderSelected runs after each
     * action-button tap.
     */
    abstract User getCurrentUser();

    abstract void saveReader(String readerToBuy) throws Exception;

    abstract String getBoughtReaderName();

    abstract void sendSelectedReader(String readerToBuy);

    abstract void onReaderSelected();
}
