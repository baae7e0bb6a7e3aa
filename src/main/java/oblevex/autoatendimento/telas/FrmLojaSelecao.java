package oblevex.autoatendimento.telas;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.io.File;
import java.util.ArrayList;

import oblevex.android.LogTrace;
import oblevex.autoatendimento.R;
import oblevex.autoatendimento.adapters.AdapterEstabelecimentos;
import oblevex.autoatendimento.base.OblevexActivity;
import oblevex.autoatendimento.model.AuxBandeira;
import oblevex.autoatendimento.model.DadosFiltroEstab;
import oblevex.autoatendimento.model.Loja;
import oblevex.autoatendimento.model.PedidoCarrinho;
import oblevex.autoatendimento.tasks.TaskDownloadImagemLoja;
import oblevex.autoatendimento.tasks.TaskInformacoesLojas;
import oblevex.autoatendimento.tasks.TaskListaLojas;
import oblevex.autoatendimento.util.AlertaPadrao;
import oblevex.autoatendimento.util.Apoio;
import oblevex.autoatendimento.util.LnlTentarNovamente;
import oblevex.java.Oblevex;

/**
 * Store selection screen with two entry modes, chosen by the "EXTRA" flag. From the start screen
 * it returns the chosen store code to FrmInicio. From the menu it switches the app's current
 * store, asking first if a cart with items would be lost.
 */
public class FrmLojaSelecao extends OblevexActivity implements SwipeRefreshLayout.OnRefreshListener {

    private Toolbar toolbar = null;
    private TextView lblSemRegistrosEstab = null;
    private LinearLayout lnlPrincipal = null;
    private RecyclerView rcvEstabelecimentos = null;
    private SwipeRefreshLayout swipeRefreshEstab = null;
    private AdapterEstabelecimentos adapterEstabelecimentos = null;
    private ArrayList<Loja> arrLojas = null;
    private ArrayList<AuxBandeira> arrBandeiras = null;
    private DadosFiltroEstab dadosFiltroEstab = null;
    private boolean bEntradaCardapio = false;
    private AlertDialog dlgMudarLoja = null;
    private int iCdLojaSelecionada = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate. Keep this order, because iniciaControles looks
        // views up with findViewById, which returns null until a layout is set.
        this.setContentView(R.layout.frm_loja_selecao);
        super.onCreate(savedInstanceState);

    }

    @Override
    public void iniciaControles() throws Exception {
        toolbar = findViewById(R.id.toolbar);
        lblSemRegistrosEstab = findViewById(R.id.lblSemRegistrosEstab);
        rcvEstabelecimentos = findViewById(R.id.rcvEstabelecimentos);
        lnlPrincipal = findViewById(R.id.lnlPrincipal);
        swipeRefreshEstab = findViewById(R.id.swipeRefreshEstab);

        Apoio.carregaToolbarVoltar(toolbar, this);

        swipeRefreshEstab.setOnRefreshListener(this);
    }

    @Override
    public void carregaDados() throws Exception {
        dadosFiltroEstab = new DadosFiltroEstab();
        obtemEstabelecimentos();
    }

    @Override
    public void obtemParametros() throws Exception {
        // True means the screen was opened from the menu (cardápio); absent or false means it was
        // opened from the start screen.
        bEntradaCardapio = getIntent().getBooleanExtra("EXTRA", false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)  {
        try {
            getMenuInflater().inflate(R.menu.mnu_estabelecimentos, menu);
        }catch (Exception e) {
            LogTrace.escreve(Oblevex.localErro(getClass(), e) ,Apoio.getPathLogs(this),Apoio.getArqErr());
            new AlertaPadrao(this,null).abreDialogoPadrao(Apoio.getMsgErr(getClass(), e), getString(R.string.atencao));
        }
		return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)  {
        try{
            // Esconde ou mostra o item de limpar filtro
            ArrayList <MenuItem> arrMenu = new ArrayList<>();
            arrMenu.add(menu.findItem(R.id.mnuPesquisar));
            // The clear-filter item shows only while a flag (bandeira) code above zero or a
            // non-empty name is set. sDsNomeEstab must not be null here. Only items that end up
            // visible go into arrMenu to be tinted.
            if(dadosFiltroEstab.iCdBandeira <= 0 && dadosFiltroEstab.sDsNomeEstab.equals("")){
                menu.findItem(R.id.mnuLimparFiltro).setVisible(false);
            }else {
                menu.findItem(R.id.mnuLimparFiltro).setVisible(true);
                arrMenu.add(menu.findItem(R.id.mnuLimparFiltro));
            }

            // Se o sistema estiver configurado para utilizar a personalização, muda a cor dos ícones
            final Loja loja = Apoio.retornaDadosLoja(this);
            if(loja != null && loja.personalizacao != null && loja.personalizacao.iFlPersonalizarAutoatend == 1){
                for (MenuItem mnuItem : arrMenu) {
                    // Color.parseColor throws IllegalArgumentException on a malformed colour
                    // string. The catch below turns that into an error dialog.
                    Apoio.trocaCorIconeMenu(mnuItem, Color.parseColor(loja.personalizacao.sDsCorApp));
                }
            }
        }catch (Exception e) {
            LogTrace.escreve(Oblevex.localErro(getClass(), e) ,Apoio.getPathLogs(this),Apoio.getArqErr());
            new AlertaPadrao(this,null).abreDialogoPadrao(Apoio.getMsgErr(getClass(), e), getString(R.string.atencao));
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        try {
            int id = item.getItemId();
            if (id == android.R.id.home) {
                Apoio.finalizaActivity(this, RESULT_CANCELED);
            } else if (id == R.id.mnuPesquisar){
                chamaTelaPesquisarEstabelecimentos();
            } else if(id == R.id.mnuLimparFiltro){
                limpaFiltroEstabelecimentos();
            }
        } catch (Exception e) {
            LogTrace.escreve(Oblevex.localErro(getClass(), e) ,Apoio.getPathLogs(this),Apoio.getArqErr());
            new AlertaPadrao(this,null).abreDialogoPadrao(Apoio.getMsgErr(getClass(), e), getString(R.string.atencao));
        }
        return true;
    }

    @Override
    public void onRefresh() {
        try {
            obtemEstabelecimentos();
        }catch (Exception e){
            LogTrace.escreve(Oblevex.localErro(getClass(), e) ,Apoio.getPathLogs(this),Apoio.getArqErr());
            new AlertaPadrao(this,null).abreDialogoPadrao(Apoio.getMsgErr(getClass(), e), getString(R.string.atencao));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 24 is the request code used in chamaTelaPesquisarEstabelecimentos. A cancelled filter
        // screen keeps the current filter and list.
        if(requestCode == 24 && resultCode == RESULT_OK){
            try {
                // The returned filter replaces the whole current one, not just the fields that
                // changed.
                dadosFiltroEstab = (DadosFiltroEstab) data.getSerializableExtra("ITEM_RETORNO_FILTRO_ESTAB");
                obtemEstabelecimentos();
            }catch (Exception e){
                LogTrace.escreve(Oblevex.localErro(getClass(), e) ,Apoio.getPathLogs(this),Apoio.getArqErr());
                new AlertaPadrao(this,null).abreDialogoPadrao(Apoio.getMsgErr(getClass(), e), getString(R.string.atencao));
            }
        }
    }

    @Override
    public void onReceiveData(Class classe, int tag, boolean bSucesso, Object... objects) {
        try{
            if(classe == TaskListaLojas.class){
                retornaTaskListaLojas(bSucesso,objects);
            }else if(classe == AdapterEstabelecimentos.class){
                realizaCliqueEstabelecimentos((Integer) objects[0]);
            }else if(classe == LnlTentarNovamente.class){
                executaNovaTentativaCarregamento((Class) objects[0]);
            }else if(classe == TaskInformacoesLojas.class){
                retornaTaskInformacoesLojas(bSucesso,objects);
            }else if(classe == TaskDownloadImagemLoja.class) {
                retornaTaskDownloadImagemLoja(bSucesso, objects);
            }else if(classe == AlertaPadrao.class){
                realizaRetornoAlertaPadrao(objects);
            }
        }catch (Exception e){
            LogTrace.escreve(Oblevex.localErro(getClass(), e) ,Apoio.getPathLogs(this),Apoio.getArqErr());
            new AlertaPadrao(this,null).abreDialogoPadrao(Apoio.getMsgErr(getClass(), e), getString(R.string.atencao));
        }
    }

    /**
     * Obtém a lista de estabelecimentos.
     * @throws Exception
     */
    public void obtemEstabelecimentos() throws Exception {
        // Esconde a view de problemas de conexão
        LnlTentarNovamente.escondeViewErro(lnlPrincipal);

        // Seta vazio no cep e número para eles não serem enviados no filtro pois aqui não são utilizados
        dadosFiltroEstab.sDsCEP = "";
        // These are cleared on every request, so a filter that comes back from the filter screen
        // never sends them either.
        dadosFiltroEstab.sDsNumero = "";

        // Monta o objeto JSON para enviar na requisição
        String sVersaoJson = Apoio.montaObjetoEnvioJSON(dadosFiltroEstab);

        // Cria a task que irá trazer os dados, passando o JSON
        new TaskListaLojas(this, this, sVersaoJson).execute();
    }

    /**
     * Recebe a lista de estabelecimentos da task e exibe.
     * @param bSucesso Indica se teve sucesso na requisiçao.
     * @param objects Objetos de retorno.
     */
    private void retornaTaskListaLojas(boolean bSucesso, Object... objects) throws  Exception{
        // The spinner is stopped on both outcomes, for pull-to-refresh as well as the initial
        // load.
        swipeRefreshEstab.setRefreshing(false);
        if(bSucesso){
            LnlTentarNovamente.escondeViewErro(lnlPrincipal);
            // On success objects[0] holds the stores and objects[1] the flags. On failure
            // objects[0] holds the message shown in the retry view.
            arrLojas = (ArrayList<Loja>) objects[0];
            arrBandeiras = (ArrayList<AuxBandeira>) objects[1];
            // Verifica se teve resultados
            if(arrLojas.size() > 0) {
                lblSemRegistrosEstab.setVisibility(View.GONE);
                rcvEstabelecimentos.setVisibility(View.VISIBLE);
                carregaListaEstabelecimentos();
            }else {
                // Se não teve resultados exibe a mensagem de estabelecimentos não encontrados
                rcvEstabelecimentos.setVisibility(View.GONE);
                lblSemRegistrosEstab.setVisibility(View.VISIBLE);
            }
        }else {
            // Empty lists are bound so rows from an earlier load do not stay behind the retry
            // view. The retry is tagged with TaskListaLojas.class, which
            // executaNovaTentativaCarregamento reloads.
            arrLojas = new ArrayList<>();
            arrBandeiras = new ArrayList<>();
            carregaListaEstabelecimentos();
            new LnlTentarNovamente(this).mostrarViewErro(this,lnlPrincipal, objects[0].toString(), getString(R.string.tentar_novamente_maiusculo), TaskListaLojas.class);
        }
        // Rebuilds the menu so the clear-filter item matches the filter used for this result.
        supportInvalidateOptionsMenu();
    }

    /**
     * Carrega a lista de estabelecimentos
     * @throws  Exception Captura alguma exceção e repassa.
     */
    private void carregaListaEstabelecimentos() throws Exception{
        // A new adapter is built on every load, with a one-column grid. Click positions therefore
        // always index the arrLojas given to the current adapter.
        adapterEstabelecimentos = new AdapterEstabelecimentos(this, this, arrLojas, arrBandeiras);
        rcvEstabelecimentos.setLayoutManager(new GridLayoutManager(this,1));
        rcvEstabelecimentos.setAdapter(adapterEstabelecimentos);
        adapterEstabelecimentos.notifyDataSetChanged();
    }

    /**
     * Trata os cliques no estabelecimentos da lista.
     * @param iPosicao Informa a posição clicada pelo usuário.
     * @throws  Exception Captura alguma exceção e repassa.
     */
    private void realizaCliqueEstabelecimentos(int iPosicao) throws Exception{
        Loja loja = arrLojas.get(iPosicao);
        // A closed store (iFlFechada == 1) only shows a notice. The screen stays open and nothing
        // is stored.
        if(loja.iFlFechada == 1){
            new AlertaPadrao(this,null).abreDialogoPadrao(getString(R.string.msg_estab_fechado),getString(R.string.atencao));
        }else {
            // Se entrou pelo cardápio verifica se pode trocar de loja
            if (bEntradaCardapio){
                verificaTrocaLoja(loja.iCdLoja);
            }else {
                // Se entrou pela tela de início precisa voltar e retornar o código da loja escolhida
                Intent it = new Intent(this, FrmInicio.class);
                // The store code goes back as an int under "ITEM_RETORNO".
                it.putExtra("ITEM_RETORNO", loja.iCdLoja);
                Apoio.finalizaActivity(this, RESULT_OK, it);
            }
        }
    }

    /**
     * Verifica se pode trocar de loja.
     * @throws  Exception Captura alguma exceção e repassa.
     */
    private void verificaTrocaLoja(int iCdLojaSelecionada) throws Exception{
        int iCdLojaAtual;
        PedidoCarrinho carrinho;

        // Recupera o pedido atual
        carrinho = Apoio.obtemPedidoPrefs(this);

        // Verifica se está tentando selecionar a mesma loja em que está no momento e se
        // já existe um carrinho
        if(carrinho != null && carrinho.arrItens != null && !carrinho.arrItens.isEmpty()){
            iCdLojaAtual = carrinho.iCdLoja;

            if(iCdLojaAtual == iCdLojaSelecionada){
                // Picking the store the cart already belongs to closes the screen without changing
                // anything.
                Apoio.finalizaActivity(this, RESULT_CANCELED);
            }else {
                // The chosen code and the dialog are kept for realizaRetornoAlertaPadrao. Only
                // that dialog's answer may trigger the switch.
                this.iCdLojaSelecionada = iCdLojaSelecionada;
                dlgMudarLoja = new AlertaPadrao(this, this).abreDialogoPergunta(getString(R.string.msg_mudou_loja), getString(R.string.atencao));
            }
        }else{
            // PREFS_LOJA must be written before obtemDadosLoja, which reads the store code back
            // from it (0 if unset).
            Apoio.gravaPrefsValorInt(this, "PREFS_LOJA", iCdLojaSelecionada);
            obtemDadosLoja();
        }
    }

    /**
     * Obtém as informações da loja para armazenar nas configurações do app.
     * @throws Exception Captura alguma exceção e repassa.
     */
    private void obtemDadosLoja() throws Exception {
        // Cria o JSON passando o código da loja e joga na task de obter dados
        String sVersaoJson = Apoio.montaObjetoEnvioJSON(Apoio.retornaPrefsValorInt(this, "PREFS_LOJA", 0));
        new TaskInformacoesLojas(this,this, sVersaoJson).execute();
    }

    /**
     * Salva as informações da loja nas configurações do app e baixa a imagem da loja.
     * @param bSucesso Indica se ocorreu tudo ok, ou se ocorreu algum problema.
     * @param objects Objetos de retorno.
     * @throws Exception Captura alguma exceção e repassa.
     */
    private void retornaTaskInformacoesLojas(boolean bSucesso, Object... objects) throws Exception {
        if (bSucesso) {
            Loja loja = (Loja) objects[0];
            // The store is saved before the logo download, so it stays selected even if the
            // download fails.
            Apoio.armazenaLoja(this, loja);
            new TaskDownloadImagemLoja(this,this,loja).execute();
        } else {
            new AlertaPadrao(this, null).abreDialogoPadrao(objects[0].toString(), getString(R.string.atencao));
        }
    }

    /**
     * Verifica se ocorreu alguma falha no download da imagem da loja e remove a imagem caso tenha ocorrido falha.
     *
     * @param bSucesso Indica se ocorreu tudo ok, ou se ocorreu algum problema.
     * @param objects Objetos de retorno.
     */
    public void retornaTaskDownloadImagemLoja(boolean bSucesso, Object... objects) throws Exception{
        // Se ocorreu um erro deleta a imagem da logo marca, caso exista, igualando a como se não tivesse na loja
        if (!bSucesso) {
            // The screen still closes with RESULT_OK after a failed download.
            String sDiretorio = Apoio.getPathApp(this);
            File Arquivo = new File(sDiretorio, "images/loja.png");
            if (Arquivo.exists()) {
                Arquivo.delete();
            }
        }
        Apoio.finalizaActivity(this, RESULT_OK);
    }

    private void realizaRetornoAlertaPadrao(Object... objects) throws Exception{
        int iBtnClick = (Integer) objects[0];
        AlertDialog dial = (AlertDialog) objects[1];
        // Only button code 2 on the store-change dialog acts. Any other answer leaves the store
        // and cart unchanged.
        if(iBtnClick == 2){
            if(dial == dlgMudarLoja) {
                Apoio.gravaPrefsValorInt(this, "PREFS_LOJA", iCdLojaSelecionada);
                // The saved cart belongs to the previous store (carrinho.iCdLoja), so it is
                // dropped before the new store is loaded.
                Apoio.excluiPrefsValorString(this,"PREFS_PEDIDO_CARRINHO");
                obtemDadosLoja();
            }
        }
    }

    /**
     * Abre a tela de pesquisar estabelecimentos.
     * @throws  Exception Captura alguma exceção e repassa.
     */
    private void chamaTelaPesquisarEstabelecimentos() throws Exception{
        Intent it = new Intent(this, FrmFiltroEstabelecimentos.class);
        it.putExtra("DADOS_FILTRO_ESTAB", dadosFiltroEstab);
        // The request code must match the check in onActivityResult.
        startActivityForResult(it,24);
    }

    /**
     * Caso ocorra alguma exceção ao realizar qualquer requisição através da API esse método será chamado para realizar uma nova tentativa de requisição.
     * @param classe Classe a qual deve ser chamada.
     */
    private void executaNovaTentativaCarregamento(Class classe) throws Exception{
        // Only the store list is retried. Other classes are ignored.
        if(classe == TaskListaLojas.class) {
            obtemEstabelecimentos();
        }
    }

    /**
     * Limpa o filtro e atualiza a lista com a requisição de uma lista de estabelecimentos sem filtro
     * @throws  Exception Captura alguma exceção e repassa.
     */
    private void limpaFiltroEstabelecimentos() throws Exception{
        // A fresh filter object discards both flag and name. The clear item's visibility is
        // updated once the reload result invalidates the menu.
        dadosFiltroEstab = new DadosFiltroEstab();
        obtemEstabelecimentos();
    }

}
