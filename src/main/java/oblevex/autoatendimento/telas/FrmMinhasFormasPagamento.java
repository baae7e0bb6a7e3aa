/*
 * Lists the signed-in user's saved cards and lets the user pick one to return to the caller,
 * delete one, or open the card registration screen. Server replies, adapter clicks, retry taps and
 * dialog answers all arrive in onReceiveData, which routes each one by the class of its sender. A
 * load sends the user code as JSON through TaskListaFormasPagamento, and its reply refreshes the
 * list and reconciles the stored card (read by Apoio.retornaCartao, removed under the PREFS_CARTAO
 * key). Deletion takes a confirmation dialog and then TaskExcluirFormaPagamento, whose success
 * triggers a reload; bCartaoPadrao and bAtualizaCartaoAposExclusao carry state between those
 * separate replies.
 */
package oblevex.autoatendimento.telas;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import oblevex.android.LogTrace;
import oblevex.autoatendimento.R;
import oblevex.autoatendimento.adapters.AdapterMinhasFormasPagto;
import oblevex.autoatendimento.base.OblevexActivity;
import oblevex.autoatendimento.model.Loja;
import oblevex.autoatendimento.model.UsuariosCartoes;
import oblevex.autoatendimento.model.UsuariosMobile;
import oblevex.autoatendimento.tasks.TaskExcluirFormaPagamento;
import oblevex.autoatendimento.tasks.TaskListaFormasPagamento;
import oblevex.autoatendimento.util.AlertaPadrao;
import oblevex.autoatendimento.util.Apoio;
import oblevex.autoatendimento.util.LnlTentarNovamente;
import oblevex.java.Oblevex;

public class FrmMinhasFormasPagamento extends OblevexActivity {

    private LinearLayout lnlPrincipal = null;
    private TextView lblSemRegistrosPagto = null;
    private RecyclerView rcvMinhasFormasPagto = null;

    private Toolbar toolbar = null;

    /**
     * Store data set in carregaDados; it is passed to the adapter and used to tint the add icon,
     * and stays null until carregaDados runs.
     */
    private Loja loja = null;

    private AdapterMinhasFormasPagto adapterMinhasFormasPagto = null;
    /**
     * Latest list from the server; positions reported by adapter clicks and dialog answers index
     * into it, so it must match what the adapter shows.
     */
    private ArrayList<UsuariosCartoes> arrMinhasFormasPagto = null;

    /**
     * Both dialogs are kept so realizaRetornoAlertaPadrao can tell, by reference, which question
     * the user answered.
     */
    private AlertDialog dlgExcluir = null;
    private AlertDialog dlgMudarFormaPagto = null;

    /**
     * Set by deletarFormaPagamento when the card being deleted is the stored card; read after the
     * deletion succeeds and again in the list reply that follows.
     */
    private boolean bCartaoPadrao = false;
    /**
     * True only between a successful deletion and the next list reply; every other load path
     * resets it to false, so only a post-deletion reload replaces the stored card.
     */
    private boolean bAtualizaCartaoAposExclusao = false;

    /**
     * Position of the last tapped card, kept because the dialog answer arrives later without a
     * position.
     */
    private int iPosicao = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        setContentView(R.layout.frm_minhas_formas_pagto);

        super.onCreate(savedInstanceState);
    }

    /**
     * The base handler runs first; any exception from the branches below is logged and shown in an
     * alert instead of escaping the callback.
     */
    @Override
    public void onReceiveData(Class classeTask, int idRetorno, boolean bRealizouTask, Object... parametros)
    {
        super.onReceiveData(classeTask, idRetorno, bRealizouTask, parametros);

        try
        {
            if (classeTask == TaskListaFormasPagamento.class)
            {
                retornaTaskListaFormasPagamento(bRealizouTask, parametros);
            }
            else
            {
                if (classeTask == TaskExcluirFormaPagamento.class)
                {
                    retornaTaskExcluirFormaPagamento(bRealizouTask, parametros);
                }
                else
                {
                    if(classeTask == AdapterMinhasFormasPagto.class)
                    {
                        realizaCliqueMinhasFormasPagto(idRetorno, parametros);
                    }
                    else
                    {
                        if (classeTask == LnlTentarNovamente.class)
                        {
                            // The retry view passes the class of the task to rerun as its first
                            // parameter.
                            executaNovaTentativaCarregamento((Class<?>) parametros[0]);
                        }
                        else
                        {
                            if(classeTask == AlertaPadrao.class)
                            {
                                realizaRetornoAlertaPadrao(parametros);
                            }
                        }
                    }
                }
            }
        }
        catch(Exception ex)
        {
            LogTrace.escreve(Oblevex.localErro(getClass(), ex), Apoio.getPathLogs(this), Apoio.getArqErr());
            new AlertaPadrao(this, null).abreDialogoPadrao(Apoio.getMsgErr(getClass(), ex), getString(R.string.atencao));
        }
    }

    @Override
    public void iniciaControles() throws Exception
    {
        toolbar = (Toolbar)findViewById(R.id.toolbar);

        lblSemRegistrosPagto = (TextView)findViewById(R.id.lblSemRegistrosPagto);
        lnlPrincipal = (LinearLayout)findViewById(R.id.lnlPrincipal);

        rcvMinhasFormasPagto = (RecyclerView)findViewById(R.id.rcvMinhasFormasPagto);

        Apoio.carregaToolbarVoltar(toolbar, this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        try
        {
            MenuInflater menuInflater = getMenuInflater();

            menuInflater.inflate(R.menu.mnu_minhas_formas_pagto, menu);
        }
        catch(Exception ex)
        {
            LogTrace.escreve(Oblevex.localErro(this.getClass(), ex), Apoio.getPathLogs(this), Apoio.getArqErr());
            new AlertaPadrao(this, null).abreDialogoPadrao(Apoio.getMsgErr(this.getClass(), ex), getString(R.string.atencao));
        }

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        try
        {

            MenuItem mnuAdicionarFormasPagto = menu.findItem(R.id.mnuAdicionarFormasPagto);

            // The icon is tinted only when the store has personalization turned on with flag value
            // 1; otherwise, or while loja is still null, it keeps its default colour.
            if(loja != null && loja.personalizacao != null && loja.personalizacao.iFlPersonalizarAutoatend == 1)
            {
                // Color.parseColor throws IllegalArgumentException for a string it cannot parse,
                // which the catch below reports.
                int iCorMenu = Color.parseColor(loja.personalizacao.sDsCorApp);

                Apoio.trocaCorIconeMenu(mnuAdicionarFormasPagto, iCorMenu);
            }
        }
        catch(Exception ex)
        {
            LogTrace.escreve(Oblevex.localErro(getClass(), ex), Apoio.getPathLogs(this), Apoio.getArqErr());
            new AlertaPadrao(this, null).abreDialogoPadrao(Apoio.getMsgErr(getClass(), ex), getString(R.string.atencao));
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        super.onOptionsItemSelected(item);

        try
        {
            int menuItem = item.getItemId();

            // The back arrow finishes with RESULT_CANCELED, so the caller gets no new card.
            if(menuItem == android.R.id.home)
                {
                    Apoio.finalizaActivity(this, RESULT_CANCELED);
                }
            else if(menuItem == R.id.mnuAdicionarFormasPagto)
                {
                    chamaTelaCadastroFormaPagamento();
                }
        }
        catch(Exception ex)
        {
            LogTrace.escreve(Oblevex.localErro(getClass(), ex), Apoio.getPathLogs(this), Apoio.getArqErr());
            new AlertaPadrao(this, null).abreDialogoPadrao(Apoio.getMsgErr(getClass(), ex), getString(R.string.atencao));
        }

        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        switch(requestCode)
        {
            // 13 is the request code used by chamaTelaCadastroFormaPagamento; the list reloads
            // only when registration reports RESULT_OK.
            case 13:
            {
                try
                {
                    if(resultCode == RESULT_OK)
                    {
                        // Reset so this reload is not taken as a post-deletion reload that would
                        // replace the stored card.
                        bAtualizaCartaoAposExclusao = false;
                        obtemFormasPagamento();
                    }
                }
                catch(Exception ex)
                {
                    LogTrace.escreve(Oblevex.localErro(getClass(), ex), Apoio.getPathLogs(this), Apoio.getArqErr());
                    new AlertaPadrao(this, null).abreDialogoPadrao(Apoio.getMsgErr(getClass(), ex), getString(R.string.atencao));
                }
            } break;
        }
    }

    /**
     * iPosicao indexes arrMinhasFormasPagto, so a position that no longer exists throws
     * IndexOutOfBoundsException, which onReceiveData catches.
     */
    public void deletarFormaPagamento(int iPosicao) throws Exception
    {
        UsuariosCartoes cartao = arrMinhasFormasPagto.get(iPosicao);

        UsuariosCartoes cartaoArmazenado;

        HashMap<String, Long> mapParametros = new HashMap<>();

        mapParametros.put("CdUsuario", cartao.lCdUsuario);
        mapParametros.put("CdCartao", cartao.lCdCartao);

        cartaoArmazenado = Apoio.retornaCartao(this);

        // Card codes are compared to decide whether the deleted card is the stored one, so the
        // stored card can be removed and replaced once the deletion succeeds.
        if(cartaoArmazenado != null && cartao.lCdCartao == cartaoArmazenado.lCdCartao)
        {
            //Caso o cartão seja o padrão
            bCartaoPadrao = true;
        }
        else
        {
            bCartaoPadrao = false;
        }

        String sMsgJSON = Apoio.montaObjetoEnvioJSON(mapParametros);

        new TaskExcluirFormaPagamento(this, this, sMsgJSON).execute();
    }


    /**
     * Sends only CdUsuario; the list arrives later in retornaTaskListaFormasPagamento through
     * onReceiveData.
     */
    public void obtemFormasPagamento() throws Exception
    {
        UsuariosMobile usuario = Apoio.retornaUsuario(this);

        HashMap<String, Long> mapParametros = new HashMap<>();

        mapParametros.put("CdUsuario", usuario.lCdUsuario);

        String sMsgJSON = Apoio.montaObjetoEnvioJSON(mapParametros);

        new TaskListaFormasPagamento(this, this, sMsgJSON).execute();
    }


    /**
     * A new adapter is built on every reload; a one-column vertical grid gives a plain list, and
     * nested scrolling is turned off.
     */
    public void atualizarListaFormasPagamento() throws Exception
    {
        adapterMinhasFormasPagto = new AdapterMinhasFormasPagto(this, this, arrMinhasFormasPagto, loja);
        RecyclerView.LayoutManager layoutManagerAdulto = new GridLayoutManager(this, 1, GridLayoutManager.VERTICAL, false);

        rcvMinhasFormasPagto.setLayoutManager(layoutManagerAdulto);
        rcvMinhasFormasPagto.setAdapter(adapterMinhasFormasPagto);
        rcvMinhasFormasPagto.setNestedScrollingEnabled(false);

        adapterMinhasFormasPagto.notifyDataSetChanged();
    }

    private void chamaTelaCadastroFormaPagamento()
    {
        Intent inCadastroFormasPagto = new Intent(this, FrmCadastroFormasPagto.class);

        startActivityForResult(inCadastroFormasPagto, 13);
    }

    /**
     * Saves the chosen card as the stored card and finishes with RESULT_OK, so the caller can read
     * it back from storage.
     */
    private void mudarFormaPagamento(int iPosicao) throws Exception
    {
        UsuariosCartoes cartao = arrMinhasFormasPagto.get(iPosicao);

        Apoio.armazenaCartao(this, cartao);

        Apoio.finalizaActivity(this, RESULT_OK);
    }

    private void retornaTaskListaFormasPagamento(boolean bRealizouTask, Object... parametros) throws Exception
    {
        // Any earlier retry view is removed before the outcome is shown.
        LnlTentarNovamente.escondeViewErro(lnlPrincipal);

        if (bRealizouTask)
        {
            boolean bCartaoNaoEncontrado = true;

            arrMinhasFormasPagto = (ArrayList<UsuariosCartoes>) parametros[0];

            if (arrMinhasFormasPagto.size() > 0)
            {
                // Runs only right after the stored card was deleted, and makes the first remaining
                // card the stored one; e.g. stored card 7 is deleted and the reply is [3, 5], so
                // card 3 is stored.
                if(bAtualizaCartaoAposExclusao == true && bCartaoPadrao == true)
                {
                    Apoio.excluiPrefsValorString(FrmMinhasFormasPagamento.this, "PREFS_CARTAO");

                    UsuariosCartoes cartao = arrMinhasFormasPagto.get(0);

                    Apoio.armazenaCartao(this, cartao);
                }

                // Checks that the stored card is still in the list; e.g. stored 7 with reply [3,
                // 5] leaves bCartaoNaoEncontrado true, and an empty reply also leaves it true, so
                // the stored card is removed below.
                for(UsuariosCartoes cartao : arrMinhasFormasPagto)
                {
                    if(Apoio.retornaCartao(this) != null && Apoio.retornaCartao(this).lCdCartao == cartao.lCdCartao)
                    {
                        bCartaoNaoEncontrado = false;
                    }

                }

                lblSemRegistrosPagto.setVisibility(View.GONE);
                rcvMinhasFormasPagto.setVisibility(View.VISIBLE);

                atualizarListaFormasPagamento();
            }
            else
            {
                lblSemRegistrosPagto.setVisibility(View.VISIBLE);
                rcvMinhasFormasPagto.setVisibility(View.GONE);
            }

            if(bCartaoNaoEncontrado == true)
            {
                //Caso o cartão padrão seja excluído
                Apoio.excluiPrefsValorString(FrmMinhasFormasPagamento.this, "PREFS_CARTAO");
            }
        }
        else
        {
            // On failure parametros[0] holds the message; the retry view is tagged with the task
            // class so executaNovaTentativaCarregamento knows what to reload.
            new LnlTentarNovamente(this).mostrarViewErro(this, lnlPrincipal, parametros[0].toString(), getString(R.string.tentar_novamente_maiusculo), TaskListaFormasPagamento.class);
        }
    }

    private void retornaTaskExcluirFormaPagamento(boolean bRealizouTask, Object... parametros) throws Exception
    {
        if(bRealizouTask)
        {
            // Set before the reload so the list reply knows it follows a deletion.
            bAtualizaCartaoAposExclusao = true;

            obtemFormasPagamento();

            // The stored card is removed right away; if cards remain, the reply to the reload
            // stores the first one in its place.
            if(bCartaoPadrao == true)
            {
                Apoio.excluiPrefsValorString(this, "PREFS_CARTAO");
            }
        }
        else
        {
            new AlertaPadrao(this, null).abreDialogoPadrao(parametros[0].toString(), getString(R.string.atencao));
        }
    }

    private void realizaCliqueMinhasFormasPagto(int idRetorno, Object... parametros) throws Exception
    {
        // Saved before branching, so a later dialog answer acts on the same card.
        iPosicao = (int)parametros[0];

        if(idRetorno == R.id.crdMinhasFormasPagto)
        {
            UsuariosCartoes cartaoSelecionado = arrMinhasFormasPagto.get(iPosicao);
            UsuariosCartoes cartaoArmazenado = Apoio.retornaCartao(this);

            // With no stored card, or a tap on the card already stored, the card is chosen at
            // once; a different card replaces the stored one, so the user is asked first.
            if(cartaoArmazenado == null || cartaoSelecionado.lCdCartao == cartaoArmazenado.lCdCartao)
            {
                mudarFormaPagamento(iPosicao);
            }
            else
            {
                dlgMudarFormaPagto = new AlertaPadrao(this, this).abreDialogoPergunta(getString(R.string.msg_mudar_forma_pagto_alerta), getString(R.string.atencao));
            }
        }
        else if(idRetorno == R.id.imgExcluir)
        {
            dlgExcluir = new AlertaPadrao(this, this).abreDialogoPergunta(getString(R.string.msg_deletar_forma_pagto_alerta), getString(R.string.atencao));
        }
    }

    private void executaNovaTentativaCarregamento(Class<?> classeTask) throws Exception
    {
        if (classeTask == TaskListaFormasPagamento.class)
        {
            bAtualizaCartaoAposExclusao = false;
            obtemFormasPagamento();
        }
    }

    private void realizaRetornoAlertaPadrao(Object... parametros) throws Exception
    {
        int idRetorno = (int)parametros[0];
        AlertDialog dialog = (AlertDialog)parametros[1];

        // Only reply id 2 acts; any other id leaves things unchanged. The dialog reference shows
        // which question was answered, and the saved iPosicao picks the card.
        if(idRetorno == 2)
        {
            if (dialog == dlgExcluir)
            {
                deletarFormaPagamento(iPosicao);
            }

            else if(dialog == dlgMudarFormaPagto)
            {
                mudarFormaPagamento(iPosicao);
            }
        }
    }

    /**
     * Store data is read before the first load so the adapter and menu tint have it; the flag is
     * reset because this is not a post-deletion load.
     */
    @Override
    public void carregaDados() throws Exception
    {
        loja = Apoio.retornaDadosLoja(this);
        bAtualizaCartaoAposExclusao = false;
        obtemFormasPagamento();
    }
}
