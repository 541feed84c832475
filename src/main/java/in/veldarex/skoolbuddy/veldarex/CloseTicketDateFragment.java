/*
 * Keeps a start date and an end date in static AppState strings that other screens can read.
 * onCreateView sets both to today. Each date button records in pickerMode which date it edits,
 * then opens one shared picker. The picker's callback reads pickerMode again to choose which pair
 * of fields to overwrite, and relabels both buttons. The Next button swaps this screen in
 * frameLayout for the messages fragment and puts this one on the back stack.
 */
package in.veldarex.skoolbuddy.veldarex;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Objects;

/**
 * Collects a start date and an end date into AppState as zero-padded day/month/year strings (the
 * month zero-based, as DatePickerDialog gives it), shows them on the buttons as dd/MM/yyyy with the
 * month as people read it, then moves to the messages step.
 */
public class CloseTicketDateFragment extends Fragment {

    Button startDateButton,endDateButton,nextButton;

    /**
     * Which date the shared picker edits: 1 for start, 2 for end. Each button sets it just before
     * showDatePicker, and onDateSet reads it again when the user confirms a date.
     */
    int pickerMode=0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view=inflater.inflate(R.layout.fragment_close_ticket_fragment_c1, container, false);
        startDateButton=view.findViewById(R.id.btn_sDate);
        endDateButton=view.findViewById(R.id.btn_eDate);
        nextButton=view.findViewById(R.id.btn_next);

        // Called before any listener exists, so AppState holds parseable day, month and year
        // strings by the time a picker can open.
        setDefaultDates();
        startDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickerMode=1;
                showDatePicker();
            }
        });

        endDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickerMode=2;
                showDatePicker();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment messagesFragment=new CloseTicketMessagesFragment();
                // Going back pops to this screen and recreates its view, so onCreateView runs
                // again and resets both dates to today.
                Objects.requireNonNull(getFragmentManager()).beginTransaction()
                        .replace(R.id.frameLayout,messagesFragment,"CloseTicketFragmentD1").addToBackStack(null).commit();
            }
        });

        return view;
    }

    private void setDefaultDates()
    {
        Calendar calendar=Calendar.getInstance();
        int year=calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so January is stored as "00" and December as "11"; the
        // buttons show the month plus one, so December reads "12".
        int month=calendar.get(Calendar.MONTH);
        int day=calendar.get(Calendar.DATE);

        AppState.startYear=AppState.endYear=String.valueOf(year);
        // Example: on day 5 of March, month is 2, so both months become "02" and both days "05";
        // values of 10 and up are used as they are.
        AppState.endMonth=AppState.startMonth=month<10?"0"+String.valueOf(month):String.valueOf(month);
        AppState.endDay=AppState.startDay=day<10?"0"+String.valueOf(day):String.valueOf(day);

        // The month string is parsed and raised by one for display: "02" prints as 03, so the
        // label reads 05/03/ followed by the year.
        String start=String.format("%s/%02d/%s",AppState.startDay,Integer.parseInt(AppState.startMonth)+1,AppState.startYear);
        String end=String.format("%s/%02d/%s",AppState.endDay,Integer.parseInt(AppState.endMonth)+1,AppState.endYear);


        startDateButton.setText(start);
        endDateButton.setText(end);

    }


    private void showDatePicker()
    {
        DatePickerDialog datePickerDialog;

        int year;
        int month;
        int day;
        // Seeds the dialog from the stored pair that pickerMode names, so it opens on the date the
        // pressed button currently shows.
        if (pickerMode==1)
        {
            year=Integer.parseInt(AppState.startYear);
            month=Integer.parseInt(AppState.startMonth);
            day=Integer.parseInt(AppState.startDay);
        }
        else if (pickerMode==2)
        {
            year=Integer.parseInt(AppState.endYear);
            month=Integer.parseInt(AppState.endMonth);
            day=Integer.parseInt(AppState.endDay);
        }
        else
        {
            // Reached only if pickerMode is neither 1 nor 2; both shown listeners set it before
            // calling here.
            year=2019;
            month=2;
            day=1;
        }


        datePickerDialog=new DatePickerDialog(Objects.requireNonNull(getActivity()), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // Both labels are rebuilt from AppState first, so the date not being edited keeps
                // its text when both buttons are set below.
                String start=String.format("%s/%02d/%s",AppState.startDay,Integer.parseInt(AppState.startMonth)+1,AppState.startYear);
                String end=String.format("%s/%02d/%s",AppState.endDay,Integer.parseInt(AppState.endMonth)+1,AppState.endYear);
                if (pickerMode==1)
                {
                    AppState.startYear=String.valueOf(year);
                    // The picker's month is zero-based and is stored that way, as setDefaultDates
                    // does; only the labels add one.
                    AppState.startMonth=month<10?"0"+String.valueOf(month):String.valueOf(month);
                    AppState.startDay=dayOfMonth<10?"0"+String.valueOf(dayOfMonth):String.valueOf(dayOfMonth);
                    start=String.format("%s/%02d/%s",AppState.startDay,Integer.parseInt(AppState.startMonth)+1,AppState.startYear);

                }
                else if (pickerMode==2)
                {
                    AppState.endYear=String.valueOf(year);
                    AppState.endMonth=month<10?"0"+String.valueOf(month):String.valueOf(month);
                    AppState.endDay=dayOfMonth<10?"0"+String.valueOf(dayOfMonth):String.valueOf(dayOfMonth);
                    end=String.format("%s/%02d/%s",AppState.endDay,Integer.parseInt(AppState.endMonth)+1,AppState.endYear);
                }

                startDateButton.setText(start);
                endDateButton.setText(end);
            }
        },year, month, day);

        datePickerDialog.show();
    }

}
