/*
 * Sets the scale type of one ImageView from the outcome of a Glide load: FIT_CENTER when the load
 * fails and CENTER_CROP when the resource is ready. The listener holds the view and context passed
 * at construction, so one instance belongs to one view. Both callbacks return false, which in
 * Glide's listener contract lets the request go on to update the target itself. Any exception is
 * written to the error log and shown in a dialog.
 */
package oblevex.autoatendimento.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import oblevex.android.LogTrace;
import oblevex.autoatendimento.R;
import oblevex.java.Oblevex;

public class GlideCustomPlaceholder implements RequestListener {

    Context context;
    ImageView imageView;

    public GlideCustomPlaceholder(Context context, ImageView imageView){

        this.context = context;
        this.imageView = imageView;

    }

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {

        try{

            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        } catch(Exception e2){

            LogTrace.escreve(Oblevex.localErro(this.getClass(), e2),
                    Apoio.getPathLogs(this.context),
                    Apoio.getArqErr());

            new AlertaPadrao(this.context,null).abreDialogoPadrao(Apoio.getMsgErr(this.getClass(), e2),
                    this.context.getString(R.string.atencao));
        }

        // False means this listener has not consumed the failure, so Glide still shows its error
        // drawable in the target after the scale type change.
        return false;

    }

    @Override
    public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {

        try{

            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        } catch(Exception e2){

            LogTrace.escreve(Oblevex.localErro(this.getClass(), e2),
                    Apoio.getPathLogs(this.context),
                    Apoio.getArqErr());

            new AlertaPadrao(this.context,null).abreDialogoPadrao(Apoio.getMsgErr(this.getClass(), e2),
                    this.context.getString(R.string.atencao));
        }

        // False lets Glide put the loaded resource into the target, now scaled with CENTER_CROP.
        return false;
    }
}
