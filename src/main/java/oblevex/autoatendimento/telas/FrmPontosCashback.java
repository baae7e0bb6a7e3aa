/*
 * Lets the customer spend cashback points on the current order. The chosen loyalty rule and the
 * cart arrive in the intent. carregaDados shows the subtotal, the value of one point and the usage
 * percentage, then starts TaskRetornaPontosCashbackUsuario. The task's reply comes back through
 * onReceiveData and fills usuarioMobilePontos and the balance label. Each edit of the points field
 * recomputes the discount preview, and the confirm button runs validaPontos and, if it passes,
 * finishes with RESULT_OK carrying the points and the discount. The preview and the validation
 * both write dPontosUtilizado and dValorDescontoPontos, so the returned values are those the last
 * validation stored.
 */
package oblevex.autoatendimento.telas;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;

import oblevex.android.LogTrace;
import oblevex.autoatendimento.R;
import oblevex.autoatendimento.base.OblevexActivity;
import oblevex.autoatendimento.base.OblevexClick;
import oblevex.autoatendimento.model.FidelizacaoControleCarrinho;
import oblevex.autoatendimento.model.PedidoCarrinho;
import oblevex.autoatendimento.model.UsuarioMobilePontos;
import oblevex.autoatendimento.tasks.TaskRetornaPontosCashbackUsuario;
import oblevex.autoatendimento.util.AlertaPadrao;
import oblevex.autoatendimento.util.Apoio;
import oblevex.java.Oblevex;

public class FrmPontosCashback extends OblevexActivity implements View.OnClickListener, TextWatcher {

    private Toolbar toolbar = null;
    private TextView lblQtdePontosUsuario = null;
    private Button cmdConfirmarCashback = null;
    private EditText txtPontosUtilizar = null;
    private TextView lblQtdMaximaPontos = null;
    private TextView lblSubtotalPedido = null;
    private TextView lblValorPontoEmReal = null;
    private TextView lblValorPontosUtilizadosReal = null;

    // Oblevex Click
    private OblevexClick oblevexClick = null;

    // Valores utilizados no retorno
    private double dPontosUtilizado = 0.00;
    /**
     * Discount in currency: the points times fidelizacaoSelecionada.dVlUsoPontosCashback. It is
     * returned as VALOR_DESCONTO together with the points.
     */
    private double dValorDescontoPontos = 0.00;

    // Regra escolhida durante a seleção
    private FidelizacaoControleCarrinho fidelizacaoSelecionada = null;

    // Informações do usuario
    private UsuarioMobilePontos usuarioMobilePontos = null;

    // Informações do carrinho
    private PedidoCarrinho infoPedidoCarrinho = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Layout first, so the views exist before the base onCreate runs.
        setContentView(R.layout.frm_pontos_cashback);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void iniciaControles() throws Exception {
        toolbar = findViewById(R.id.toolbar);
        lblQtdePontosUsuario = findViewById(R.id.lblQtdePontosUsuario);
        cmdConfirmarCashback = findViewById(R.id.cmdConfirmarCashback);
        lblQtdMaximaPontos = findViewById(R.id.lblQtdMaximaPontos);
        txtPontosUtilizar = findViewById(R.id.txtPontosUtilizar);
        lblSubtotalPedido = findViewById(R.id.lblSubtotalPedido);
        lblValorPontoEmReal = findViewById(R.id.lblValorPontoEmReal);
        lblValorPontosUtilizadosReal = findViewById(R.id.lblValorPontosUtilizadosReal);

        // Oblevex Click
        oblevexClick = new OblevexClick(this);

        // The button goes through an OblevexClick built with this activity; the text field reports
        // edits straight to this class.
        cmdConfirmarCashback.setOnClickListener(oblevexClick);
        txtPontosUtilizar.addTextChangedListener(this);

        Apoio.carregaToolbarVoltar(toolbar, this);
    }

    @Override
    public void carregaDados() throws Exception {
        // Depends on obtemParametros having filled infoPedidoCarrinho and fidelizacaoSelecionada.
        // Each message template has its {0} replaced with a formatted value.
        lblSubtotalPedido.setText(getString(R.string.msg_pedido_subtotal).replace("{0}",
                Apoio.formataNumeroComMoedaV2(infoPedidoCarrinho.dNrValor, getString(R.string.tipo_moeda), 2)));
        lblSubtotalPedido.setVisibility(View.VISIBLE);

        lblValorPontoEmReal.setText(getString(R.string.msg_valor_cashback_em_real).replace("{0}",
                Apoio.formataNumeroComMoedaV2(fidelizacaoSelecionada.dVlUsoPontosCashback, getString(R.string.tipo_moeda), 2)));
        lblValorPontoEmReal.setVisibility(View.VISIBLE);

        lblQtdMaximaPontos.setText(getString(R.string.msg_qtd_maxima_pontos).replace("{0}",
                String.valueOf(fidelizacaoSelecionada.dNrPercentualUsoCashBack)));
        lblQtdMaximaPontos.setVisibility(View.VISIBLE);

        // Shows the zero text until a number is typed.
        lblValorPontosUtilizadosReal.setText(getString(R.string.valor_zerado_cashback));
        lblValorPontosUtilizadosReal.setVisibility(View.VISIBLE);

        // The balance is fetched last and asynchronously, so usuarioMobilePontos stays null until
        // the reply arrives. Confirming before then fails validation with the zero-points message.
        recuperaQtdPontosCashbackUsuario();
    }

    @Override
    public void obtemParametros() throws Exception {
        Intent intent = getIntent();

        // Fidelização escolhida
        fidelizacaoSelecionada = (FidelizacaoControleCarrinho) intent.getSerializableExtra("FIDELIZACAO_CASHBACK_SELECIONADA");

        // Informações do pedido
        infoPedidoCarrinho = (PedidoCarrinho) intent.getSerializableExtra("PEDIDO_INFO");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        try {
            if (item.getItemId() == android.R.id.home)
                Apoio.finalizaActivity(this, RESULT_CANCELED);
        } catch (Exception e) {
            LogTrace.escreve(Oblevex.localErro(this.getClass(), e), Apoio.getPathLogs(this), Apoio.getArqErr());
            new AlertaPadrao(this, null).abreDialogoPadrao(Apoio.getMsgErr(this.getClass(), e), getString(R.string.atencao));
        }
        // Reports every menu item as handled.
        return true;
    }

    @Override
    public void onClick(View v) {
        try {
            // Only the confirm button is handled. The values put in the intent are the ones
            // validaPontos stores just before returning true.
            if (v == cmdConfirmarCashback) {
                if (validaPontos()) {
                    Intent intent = new Intent();
                    intent.putExtra("PONTOS_CASHBACK_UTILIZADOS", dPontosUtilizado);
                    intent.putExtra("VALOR_DESCONTO", dValorDescontoPontos);
                    Apoio.finalizaActivity(this, Activity.RESULT_OK, intent);
                }
            }
        } catch (Exception e) {
            LogTrace.escreve(Oblevex.localErro(this.getClass(), e), Apoio.getPathLogs(this), Apoio.getArqErr());
            new AlertaPadrao(this, null).abreDialogoPadrao(Apoio.getMsgErr(this.getClass(), e), getString(R.string.atencao));
        }
    }

    @Override
    public void onReceiveData(Class oOrigem, int iCodigo, boolean bSucesso, Object... parametros) {
        super.onReceiveData(oOrigem, iCodigo, bSucesso, parametros);
        try {
            // Only the balance task is dispatched here; replies from any other sender are ignored.
            if (oOrigem == TaskRetornaPontosCashbackUsuario.class)
                retornaTaskRetornaPontosCashbackUsuario(bSucesso, parametros);
        } catch (Exception e) {
            LogTrace.escreve(Oblevex.localErro(this.getClass(), e), Apoio.getPathLogs(this), Apoio.getArqErr());
            new AlertaPadrao(this, null).abreDialogoPadrao(Apoio.getMsgErr(this.getClass(), e), getString(R.string.atencao));
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        try {
            // Recalculates only while the field has focus, so text set while it is unfocused
            // leaves the preview unchanged.
            if (txtPontosUtilizar.hasFocus()) {
                calcularValorPontos();
            }
        } catch (Exception e) {
            LogTrace.escreve(Oblevex.localErro(this.getClass(), e), Apoio.getPathLogs(this), Apoio.getArqErr());
            AlertaPadrao alerta = new AlertaPadrao(this, null);
            alerta.abreDialogoPadrao(Apoio.getMsgErr(this.getClass(), e), getString(R.string.atencao));
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    private void recuperaQtdPontosCashbackUsuario() throws Exception {
        HashMap<String, Object> hmParametros = new HashMap<>();
        String sZoopingJSON;

        // The request body is a JSON object with the logged-in user's code under CdUsuario. The
        // answer arrives later in onReceiveData.
        hmParametros.put("CdUsuario", Apoio.retornaUsuario(this).lCdUsuario);
        sZoopingJSON = Apoio.montaObjetoEnvioJSON(hmParametros);

        new TaskRetornaPontosCashbackUsuario(this, this, sZoopingJSON).execute();
    }

    private void retornaTaskRetornaPontosCashbackUsuario(boolean bSucesso, Object[] parametros) throws Exception {
        // A failed call or an empty reply shows a message and leaves usuarioMobilePontos null, so
        // later confirmations stop at the zero-points check.
        if (!bSucesso || parametros.length == 0) {
            new AlertaPadrao(this, this).abreDialogoPadrao(getString(R.string.msg_sem_fidelizacao_selecionada), getString(R.string.atencao));
        } else {

            // Define os dados da resposta
            this.usuarioMobilePontos = (UsuarioMobilePontos) parametros[0];
            // A null reply leaves the balance label untouched. Otherwise the balance is formatted
            // with two decimals and no currency, then dots are removed and commas turned into
            // dots, so a grouped text such as 1.234,50 shows as 1234.50.
            if (usuarioMobilePontos != null) {

                // Atualiza a info dos pontos no controle
                lblQtdePontosUsuario.setText(Apoio.formataNumeroComMoedaV2(usuarioMobilePontos.dNrPontosCashback, "", 2).replace(".", "").replace(",", "."));
                lblQtdePontosUsuario.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Live preview of the discount: points times the value of one point. Example: 150 points at
     * 0.05 give 7.50. A comma is converted to a dot here, as in validaPontos.
     * A lone "." is skipped because it cannot be parsed.
     */
    private void calcularValorPontos() throws Exception {
        String sPontos = txtPontosUtilizar.getText().toString().replace(",", ".");
        double dValorTotalDesconto;

        // Realiza o calculo, conforme a pontuação informada, caso preenchida
        if (!sPontos.isEmpty() && !sPontos.equals(".")) {
            try {
                // Parsing throws for text such as 1.2.3. The inner catch logs it and shows the
                // error, leaving the preview label and the previous dPontosUtilizado as they were.
                dPontosUtilizado = Double.parseDouble(sPontos);
                dValorDescontoPontos = dPontosUtilizado * fidelizacaoSelecionada.dVlUsoPontosCashback;
                dValorTotalDesconto = dValorDescontoPontos;

                lblValorPontosUtilizadosReal.setText(Apoio.formataNumeroComMoedaV2(dValorTotalDesconto, getString(R.string.tipo_moeda), 2));

            } catch (Exception e) {
                LogTrace.escreve(Oblevex.localErro(this.getClass(), e), Apoio.getPathLogs(this), Apoio.getArqErr());
                new AlertaPadrao(this, null).abreDialogoPadrao(Apoio.getMsgErr(this.getClass(), e), getString(R.string.atencao));
            }
        } else {

            // Reseta o valor, caso não esteja preenchido
            lblValorPontosUtilizadosReal.setText(getString(R.string.valor_zerado_cashback));
        }
    }

    /**
     * Checks the typed points and stores the final dPontosUtilizado and dValorDescontoPontos. The
     * tests run in a fixed order, and the first failure shows its message and returns false: empty
     * text, no balance received, balance zero or less, points zero or less, points above the
     * allowed maximum, discount above the order value. A text that does not parse, such as 1.2.3,
     * throws out of this method and is reported by onClick's catch.
     */
    private boolean validaPontos() throws Exception {

        // Resgata o ponto lançado e a string
        String sPontos = txtPontosUtilizar.getText().toString().replace(",", ".");
        double dQtdeMaximaPermitida;
        PedidoCarrinho oDadosPedido;

        if (sPontos.isEmpty() || sPontos.equals(".")) {
            new AlertaPadrao(this, this).abreDialogoPadrao(getString(R.string.msg_erro_qtd_pontos_vazio), getString(R.string.atencao));
            return false;
        } else {

            // Converte o valor para o tipo double
            dPontosUtilizado = Double.parseDouble(sPontos);

            // With two or more decimal digits, the points are truncated (not rounded) to two
            // places. Example: 12.349 becomes 12.34.
            if (sPontos.contains(".") && sPontos.split("\\.", -1)[1].length() >= 2)
                dPontosUtilizado = BigDecimal.valueOf(dPontosUtilizado).setScale(2, RoundingMode.DOWN).doubleValue();
        }

        // The order value that limits the discount is read from preferences, not from
        // infoPedidoCarrinho, which only feeds the subtotal label.
        oDadosPedido = Apoio.obtemPedidoPrefs(this);

        if (usuarioMobilePontos == null) {
            new AlertaPadrao(this, this).abreDialogoPadrao(getString(R.string.msg_erro_pontos_cashback_zerados), getString(R.string.atencao));
            return false;
        }

        // Calcula a quantidade máxima de pontos permitida
        dQtdeMaximaPermitida = (usuarioMobilePontos.dNrPontosCashback * fidelizacaoSelecionada.dNrPercentualUsoCashBack) / 100;
        // The maximum is the balance times the rule's percentage over 100, and the discount uses
        // the points after truncation. Example: 500 points at 20 percent allow 100; entering 80 at
        // 0.10 per point gives a discount of 8.00, which is refused if the order is worth 6.00.
        dValorDescontoPontos = dPontosUtilizado * fidelizacaoSelecionada.dVlUsoPontosCashback;

        // Se o usuário não possuir pontos a serem utilizados
        if (usuarioMobilePontos.dNrPontosCashback <= 0) {
            new AlertaPadrao(this, this).abreDialogoPadrao(getString(R.string.msg_erro_pontos_cashback_zerados), getString(R.string.atencao));
            return false;
        } else if (dPontosUtilizado <= 0) {
            new AlertaPadrao(this, this).abreDialogoPadrao(getString(R.string.msg_erro_qtd_pontos_invalida), getString(R.string.atencao));
            return false;
        } else if (dPontosUtilizado > dQtdeMaximaPermitida) {
            // Points equal to the maximum pass. String.format uses the default locale, so a
            // decimal comma is turned into a dot; {1} receives the percentage.
            String sMensagem = getString(R.string.msg_erro_qtd_maxima).replace("{0}", String.format("%.2f", dQtdeMaximaPermitida).replace(",", "."));
            sMensagem = sMensagem.replace("{1}", String.valueOf(fidelizacaoSelecionada.dNrPercentualUsoCashBack));
            new AlertaPadrao(this, this).abreDialogoPadrao(sMensagem, getString(R.string.atencao));
            return false;
        } else if (dValorDescontoPontos > oDadosPedido.dNrValor) {
            // A discount equal to the order value passes; only a larger one is refused.
            String sMensagem = getString(R.string.msg_erro_desconto_maior_pedido);
            sMensagem = sMensagem.replace("{0}", Apoio.formataNumeroComMoedaV2(dValorDescontoPontos, getString(R.string.tipo_moeda), 2));
            new AlertaPadrao(this, this).abreDialogoPadrao(sMensagem, getString(R.string.atencao));
            return false;
        }

        return true;
    }
}
