package helper;

import android.content.Context;
import android.widget.SimpleAdapter;

import com.quasarix.otoreport.R;

import java.util.ArrayList;

/** The schedule list's rows: id, type, destination and time of each schedule. */
public class ScheduleAdapter extends SimpleAdapter {

    public ScheduleAdapter(Context context, ArrayList rows) {
        super(context, rows, R.layout.schedule_row,
                new String[]{"iddata", "jenisjadwal", "keterangan", "waktujadwal"},
                new int[]{R.id.textViewHistoriTitle, R.id.textViewHistoriRef, R.id.textView6, R.id.textViewHistoriWaktu});
    }
}
