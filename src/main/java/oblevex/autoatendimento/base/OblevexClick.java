package oblevex.autoatendimento.base;

import android.os.SystemClock;
import android.util.Log;
import android.view.View;

public class OblevexClick implements View.OnClickListener
{
    private View.OnClickListener listener;
    /**
     * Starts at 0, so the first click passes once more than a second has elapsed since boot.
     */
    private long lTempoUltimoCLique = 0;

    public OblevexClick(View.OnClickListener listener)
    {
        this.listener = listener;
    }

    /**
     * Método que executa o click. Mas gerencia o tempo para trava cliques em menos de 1 segundo
     * @param v View da tela que será usada
     */
    @Override
    public void onClick(View v)
    {
        //IGNORA CLIQUES FEITOS MENOS DE UM SEGUNDO APÓS O ÚLTIMO
        if (SystemClock.elapsedRealtime() - lTempoUltimoCLique < 1000)
        {
            return;
        }

        // The time is recorded before the listener runs, so repeated taps during a slow listener
        // are also dropped for one second. elapsedRealtime is not affected by wall-clock changes.
        lTempoUltimoCLique = SystemClock.elapsedRealtime();

        Log.d("Passei","Passei");

        listener.onClick(v);
    }
}
