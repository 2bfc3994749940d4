/*
 * Renders a form as a RecyclerView with one row per SignUpField. Ordinary rows show a label plus
 * an edit box, a birth-year spinner or an aguda spinner, depending on the field kind. Tokef rows
 * use a separate layout with a year spinner and a month spinner filled from StaticDataSources.
 * Every edit, clear tap or spinner pick goes back through the delegate, keyed by adapter position.
 * The delegate also supplies the Context and the current DetailState. The birth-year list is built
 * once in the constructor and shared by every row's spinner, and the aguda list comes from
 * MyApplication.agudaTti.
 */
package com.dravitro.ilank.a4sporttr.adapters;

import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravitro.ilank.a4sporttr.MyApplication;
import com.dravitro.ilank.a4sporttr.R;
import com.dravitro.ilank.a4sporttr.enums.DetailState;
import com.dravitro.ilank.a4sporttr.enums.FieldKind;
import com.dravitro.ilank.a4sporttr.helpers.StaticDataSources;
import com.dravitro.ilank.a4sporttr.interfaces.SignUpFieldInterface;
import com.dravitro.ilank.a4sporttr.interfaces.TokefFieldInterface;
import com.dravitro.ilank.a4sporttr.models.SignUpField;
import com.dravitro.ilank.a4sporttr.repositories.SharedPreferencesManager;
import com.dravitro.ilank.a4sporttr.utils.Utils;

import java.util.Arrays;

public class SignUpAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private LayoutInflater inflater;
    private SignUpField[] signUpFields;
    private SignUpFieldInterface delegate;
    /**
     * Birth-year choices as strings, newest first. Index i holds the current year minus i.
     */
    String[] years;

    public SignUpAdapter(SignUpField[] dataset, SignUpFieldInterface _delegate) {
        years= new String[100];
        this.inflater = LayoutInflater.from(_delegate.getContext());
        this.signUpFields = dataset;
        this.delegate = _delegate;
        // Example: if getCurrenyYear returns Y, the loop runs from Y down to Y-99 inclusive. That
        // is exactly 100 passes, filling indexes 0 to 99 of the 100-slot array.
        int currentYear = Utils.getCurrenyYear();
        int yearIndex = 0;
        for(int i = currentYear;i >= currentYear-99;i--) {
            this.years[yearIndex] = i+"";
            yearIndex++;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view type is itself a layout resource id (see getItemViewType), so it can be
        // inflated directly.
        View itemView = inflater.inflate(viewType, parent, false);

        RecyclerView.ViewHolder result = null;
        // Only the tokef layout gets the two-spinner holder. Every other type gets the general
        // field holder.
        if (viewType == R.layout.tokef_recycler_item) {
            result = new ViewHolderTokef(itemView);
        } else {
            result = new ViewHolder(itemView);
        }
        return result;
    }

    @Override
    public int getItemViewType(int position) {
        SignUpField signUpField = this.signUpFields[position];
        // Returns a layout id instead of a small constant, so onCreateViewHolder needs no separate
        // mapping from type to layout.
        int layout = R.layout.sign_up_recycler_item;
        if (signUpField.fieldKind == FieldKind.tokef) {
            layout = R.layout.tokef_recycler_item;
        }
        return layout;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        SignUpField signUpField = this.signUpFields[position];

        if (signUpField.fieldKind == FieldKind.tokef) {
            onBindTokefViewHolder((ViewHolderTokef)viewHolder,position);
            return;
        }

        ViewHolder holder = (ViewHolder)viewHolder;
        // Editing is allowed during registration. In any other state only the aguda field stays
        // enabled.
        holder.fieldEditText.setEnabled(delegate.getState() == DetailState.registration || signUpField.fieldKind == FieldKind.aguda);
        String text = signUpField.fieldKind.description();
        holder.fieldTextView.setText(text);
        // Restores the saved value. A birth year selects the matching entry of years, and an aguda
        // value selects the entry whose aguda code, as a string, equals it. If nothing matches,
        // the spinner keeps whatever selection it already had.
        if (signUpField.fieldKind == FieldKind.birth && signUpField.fieldValue != null) {
            for(int i = 0;i < this.years.length;i++) {
                if (signUpField.fieldValue.equals(this.years[i])) {
                    holder.spinnerBirth.setSelection(i);
                    break;
                }
            }
        } else if (signUpField.fieldKind == FieldKind.aguda && signUpField.fieldValue != null && MyApplication.agudaTti != null) {
            for(int i = 0;i < MyApplication.agudaTti.length;i++) {
                if (signUpField.fieldValue.equals(MyApplication.agudaTti[i].aguda+"")) {
                    holder.spinnerAguda.setSelection(i);
                    break;
                }
            }
        } else {
            // Setting the text fires the TextWatcher added in ViewHolder, so the delegate also
            // receives the bound value through valueEdited.
            holder.fieldEditText.setText(signUpField.fieldValue);
        }
        // Right-aligned text when the app language is Hebrew, left-aligned otherwise.
        if (SharedPreferencesManager.isHebrew()) {
            holder.fieldEditText.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        } else {
            holder.fieldEditText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        }
        // Holders are recycled across field kinds, so every visual setting is reset here on each
        // bind. The switch below then changes only what differs for the current kind.
        holder.fieldEditText.setInputType(InputType.TYPE_CLASS_TEXT);
        holder.fieldEditText.setVisibility(View.VISIBLE);
        holder.clearText.setVisibility(View.VISIBLE);
        holder.spinnerBirth.setVisibility(View.GONE);
        holder.spinnerAguda.setVisibility(View.GONE);
        // In Hebrew the clear button goes to the left edge with a 16dp left margin; otherwise it
        // goes to the right edge with a 16dp right margin. The opposite rule is removed first, in
        // case a recycled holder still carries it from an earlier bind.
        RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams)holder.clearText.getLayoutParams();
        if (SharedPreferencesManager.isHebrew()) {
            rp.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            rp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            rp.setMargins(Utils.convertDpToPixel(16), rp.topMargin, rp.rightMargin, rp.bottomMargin);
        } else {
            rp.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
            rp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            rp.setMargins(rp.leftMargin, rp.topMargin, Utils.convertDpToPixel(16),rp.bottomMargin);
        }
        // Setting the params again makes the view apply the changed rules and margins.
        holder.clearText.setLayoutParams(rp);

        switch (signUpField.fieldKind) {
            case idd:
                // For idd fields the keyboard is numeric only when the app language is Hebrew.
                if (SharedPreferencesManager.isHebrew()) {
                    holder.fieldEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
                }
                break;

            case birth:
                // Spinner kinds hide the edit box and the clear button and show their spinner
                // instead.
                holder.spinnerBirth.setVisibility(View.VISIBLE);
                holder.fieldEditText.setVisibility(View.GONE);
                holder.clearText.setVisibility(View.GONE);
                break;

            case aguda:
                holder.spinnerAguda.setVisibility(View.VISIBLE);
                holder.fieldEditText.setVisibility(View.GONE);
                holder.clearText.setVisibility(View.GONE);

            case email:
                holder.fieldEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                break;

            case password:
                holder.fieldEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                break;

            case cvv:
            case card:
                // Card and cvv fields take digits only.
                holder.fieldEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return this.signUpFields.length;
    }

    /**
     * Non-static so its listeners can use the adapter's delegate and years array. Listeners are
     * set once per inflated row, and each one reports the position current at the time of the
     * event.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView fieldTextView;
        EditText fieldEditText;
        ImageButton clearText;
        Spinner spinnerBirth;
        Spinner spinnerAguda;

        public ViewHolder(View view) {
            super(view);
            fieldTextView = (TextView) view.findViewById(R.id.fieldTextView);
            fieldEditText = (EditText) view.findViewById(R.id.fieldEditText);
            clearText = view.findViewById(R.id.clearText);
            spinnerBirth = (Spinner)view.findViewById(R.id.spinnerBirth);
            spinnerAguda = (Spinner)view.findViewById(R.id.spinnerAguda);
            fieldEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    // Sends the whole current text on every change, not just the changed span.
                    delegate.valueEdited(getAdapterPosition(),fieldEditText.getText().toString());
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            }) ;
            // Only the delegate receives the empty value; the edit box itself is not touched here.
            clearText.setOnClickListener((View v) -> delegate.valueEdited(this.getAdapterPosition(),""));

            spinnerBirth.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // Index i maps straight into years because the spinner adapter below is built
                    // from that same array.
                    delegate.valueEdited(getAdapterPosition(),years[i]);
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
            spinnerAguda.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // Index i of this spinner is agudaTti[i], because the names list below keeps
                    // the same order. The value sent is that entry's aguda code as a string, not
                    // its displayed name.
                    delegate.valueEdited(getAdapterPosition(),MyApplication.agudaTti[i].aguda+"");
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
            // Each holder gets its own ArrayAdapter, but all of them read the one shared years
            // array.
            ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(delegate.getContext(), R.layout.spinner_item1, years);
            spinnerAdapter.setDropDownViewResource(R.layout.drop_down1);
            spinnerBirth.setAdapter(spinnerAdapter);
            spinnerBirth.setSelection(35);

            // If agudaTti is not loaded, the aguda spinner gets no adapter, and binding skips
            // selecting an aguda value.
            if (MyApplication.agudaTti == null) {
                return;
            }
            // The spinner displays names, while valueEdited sends codes. The stream keeps the
            // array order, so spinner indexes line up with agudaTti.
            String[]values = Arrays.stream(MyApplication.agudaTti).map(aguda -> aguda.name).toArray(String[]::new);
            ArrayAdapter<String> spinnerAdapter1 = new ArrayAdapter<String>(delegate.getContext(), R.layout.spinner_item1, values);
            spinnerAdapter1.setDropDownViewResource(R.layout.drop_down1);
            spinnerAguda.setAdapter(spinnerAdapter1);
        }
    }


    public class ViewHolderTokef extends RecyclerView.ViewHolder {
        Spinner spinnerYear;
        Spinner spinnerMonth;

        public ViewHolderTokef(View view) {
            super(view);
            spinnerYear = (Spinner) view.findViewById(R.id.spinnerYear);
            spinnerMonth = (Spinner) view.findViewById(R.id.spinnerMonth);
            // The delegate is cast to TokefFieldInterface, so any delegate used with tokef fields
            // must implement it, or the first pick throws ClassCastException.
            spinnerYear.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    ((TokefFieldInterface)delegate).cardYearEdited(getAdapterPosition(),StaticDataSources.cardYears[i]);
                }
                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            spinnerMonth.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    ((TokefFieldInterface)delegate).cardMonthEdited(getAdapterPosition(),StaticDataSources.cardMonths[i]);
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
            // Spinner indexes map into StaticDataSources.cardYears and cardMonths, the same arrays
            // used by the listeners above.
            ArrayAdapter<String> spinnerAdapterYear = new ArrayAdapter<String>(delegate.getContext(), R.layout.spinner_item1, StaticDataSources.cardYears);
            spinnerAdapterYear.setDropDownViewResource(R.layout.drop_down1);
            spinnerYear.setAdapter(spinnerAdapterYear);
            ArrayAdapter<String> spinnerAdapterMonth = new ArrayAdapter<String>(delegate.getContext(), R.layout.spinner_item1, StaticDataSources.cardMonths);
            spinnerAdapterMonth.setDropDownViewResource(R.layout.drop_down1);
            spinnerMonth.setAdapter(spinnerAdapterMonth);
        }
    }

    private void onBindTokefViewHolder(ViewHolderTokef tokef, int position) {
    }
}
