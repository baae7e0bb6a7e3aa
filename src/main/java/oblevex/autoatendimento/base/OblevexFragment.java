package oblevex.autoatendimento.base;

import android.view.View;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;

import oblevex.android.LogTrace;
import oblevex.autoatendimento.R;
import oblevex.autoatendimento.util.AlertaPadrao;
import oblevex.autoatendimento.util.Apoio;
import oblevex.autoatendimento.util.TypefaceUtil;
import oblevex.java.Oblevex;

/**
 * The subclass must call iniciaFluxoDados itself with the inflated view. Unlike the activity
 * bases, there is no obtemParametros step, and exceptions from the hooks propagate to the caller.
 */
public abstract class OblevexFragment extends Fragment implements IComunicacaoGeral
{
    /**
     * Fluxo de método chamados pelo fragment após a inicialização do mesmo
     */
    public void iniciaFluxoDados(View view) throws Exception
    {
        //TROCA FONTE DE TODOS OS TEXTVIEW
        TypefaceUtil.trocaFonteControlesTela(view.getContext(), "SERIF", R.font.montmedio);

        // This affects the whole app, not just this fragment.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);

        //Inicia os controles visuais e lógicos da tela.
        iniciaControles(view);

        carregaDados(view);

        definirSharedElements();
    }

    /**
     * Método que chama fluxo de carregamento dos dados que devem aparecer na tela
     */
    public abstract void carregaDados(View view) throws Exception;

    public void definirSharedElements() throws Exception
    {

    }

    /**
     * Método que é chamado pelo activity para enviar dados para o fragment
     */
    public void onReceiveData(Class clsOrigem, int comando, boolean sucesso, Object... params)
    {

    }

    /**
     * Inicia os controles visuais e lógicos do fragment.
     */
    public abstract void iniciaControles(View view) throws Exception;

    /**
     * Not final, unlike the activity bases, so a subclass may override it and bypass
     * onReceiveData. Error reporting uses getContext(), so the fragment must be attached when this
     * runs.
     */
    @Override
    public void comunicaGeral(Class clsOrigem, int comando, boolean sucesso, Object... params)
    {
        try
        {
            onReceiveData(clsOrigem, comando, sucesso, params);
        }
        catch (Exception e)
        {
            LogTrace.escreve(Oblevex.localErro(this.getClass(), e), Apoio.getPathLogs(getContext()), Apoio.getArqErr());
            new AlertaPadrao(getContext(), null).abreDialogoPadrao(Apoio.getMsgErr(this.getClass(), e), getString(R.string.atencao));
        }
    }
}
