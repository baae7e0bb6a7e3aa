package oblevex.autoatendimento.base;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import oblevex.android.LogTrace;
import oblevex.autoatendimento.R;
import oblevex.autoatendimento.util.AlertaPadrao;
import oblevex.autoatendimento.util.Apoio;
import oblevex.autoatendimento.util.TypefaceUtil;
import oblevex.java.Oblevex;

/**
 * Same screen flow as OblevexActivity, but nothing runs by itself. The subclass must call
 * criaActivityAnexo with the host context, and the font, logs and dialogs use that context instead
 * of this.
 */
public abstract class OblevexActivityAnexo extends AppCompatActivity implements IComunicacaoGeral
{
    private Context contextPrincipal = null;

    /**
     * Método que verifica se foi passado alguma activity e quais são os parâmetros necessários
     */
    public void obtemParametros() throws Exception
    {
        //Nessa parte verificamos se foi chamado por outra tela e obtemos os parâmetros que são necessários para ambos
    }

    /**
     * Inicia os controles visuais e lógicos da tela.
     */
    public abstract void iniciaControles() throws Exception;

    /**
     * Método que chama fluxo de carregamento dos dados que devem aparecer na tela
     */
    public abstract void carregaDados() throws Exception;

    /**
     * Método que realiza as configurações iniciais da partir de uma Activity
     * 1 - TROCA FONTE DE TODOS OS TEXTVIEW
     * 2 - DESABILITA O HORÁRIO NOTURNO
     * 3 - CHAMA OS MÉTODOS QUE FAZEM OS PROCESSOS INICIAIS
     * 4 - Método que define elementos compartilhados entre activities
     *
     * @param context Activity principal
     */
    protected void criaActivityAnexo(Context context)
    {
        try
        {
            // Stored first because the catch block below and comunicaGeral both depend on it.
            // criaActivityAnexo must therefore run before comunicaGeral can report errors.
            contextPrincipal = context;

            TypefaceUtil.trocaFonteControlesTela(contextPrincipal, "SERIF", R.font.montmedio);

            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);

            //Método que verifica se foi passado alguma activity e quais são os parâmetros necessários
            obtemParametros();

            //Inicia os controles visuais e lógicos da tela.
            iniciaControles();

            // Reached only if obtemParametros and iniciaControles did not throw. The first failure
            // stops the sequence and is reported through contextPrincipal.
            carregaDados();

            definirSharedElements();
        }
        catch (Exception e)
        {
            LogTrace.escreve(Oblevex.localErro(this.getClass(), e), Apoio.getPathLogs(contextPrincipal), Apoio.getArqErr());
            new AlertaPadrao(contextPrincipal, null).abreDialogoPadrao(Apoio.getMsgErr(this.getClass(), e), contextPrincipal.getString(R.string.atencao));
        }
    }


    /**
     * Método que define elementos compartilhados entre activities
     */
    public void definirSharedElements() throws Exception
    {
    }

    /**
     * Método que é chamado pelo Fragment para indicar que houve um retorno
     */
    public void onReceiveData(Class clsOrigem, int comando, boolean sucesso, Object... params)
    {
    }

    //Repassa os dados recebidos para onReceiveData, tratando os erros
    @Override
    public final void comunicaGeral(Class clsOrigem, int comando, boolean sucesso, Object... params)
    {
        try
        {
            onReceiveData(clsOrigem, comando, sucesso, params);
        }
        catch (Exception e)
        {
            LogTrace.escreve(Oblevex.localErro(this.getClass(), e), Apoio.getPathLogs(contextPrincipal), Apoio.getArqErr());
            new AlertaPadrao(contextPrincipal, null).abreDialogoPadrao(Apoio.getMsgErr(this.getClass(), e), contextPrincipal.getString(R.string.atencao));
        }
    }
}
