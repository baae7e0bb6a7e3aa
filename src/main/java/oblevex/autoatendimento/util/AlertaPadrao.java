package oblevex.autoatendimento.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import oblevex.android.LogTrace;
import oblevex.autoatendimento.R;
import oblevex.autoatendimento.base.IComunicacaoGeral;
import oblevex.java.Oblevex;

/**
 * Classe utilizada para criar dois tipo de templates de AlertDialog para informar ao usuário.
 * Template Pergunta: Possui botões de positivo e negativo, sendo útil para informar perguntas
 * Template Mensagem: Possui apenas um botão de ok.
 * Construtor recebe a a implementação da interface de IComunicacaoGeral, que possibilita a comunicação da instância
 * da Classe com a criadora.
 */
public class AlertaPadrao implements View.OnClickListener {

    private IComunicacaoGeral comunicacaoGeral;

    private TextView lblErro = null;
    private TextView lblMensagem = null;

    /**
     * The buttons are kept in fields so onClick can match the clicked view by identity. Each new
     * dialog overwrites them, so only the most recent dialog of each kind reaches the callback.
     */
    private Button cmdDialogButtonOK = null;
    private Button cmdDialogoPositivo = null;
    private Button cmdDialogoNegativo = null;
    private Context context = null;
    /**
     * There is one field per template, so a message dialog and a question dialog can be open
     * together without overwriting each other.
     */
    private AlertDialog dlgPadrao = null;
    private AlertDialog dlgPadraoPergunta = null;

    /**
     * comunicacaoGeral may be null; onClick checks for that and then only dismisses the dialog.
     */
    public AlertaPadrao(Context context, IComunicacaoGeral comunicacaoGeral) {
        this.context = context;
        this.comunicacaoGeral = comunicacaoGeral;
    }

    /**
     * Exibe um Alertdialog com um botão chamado OK. Este botão é capaz de realizar teste de
     * manipulação de listener da view através da interface IComunicacaoGeral
     *
     * @param mensagem Mensagem a ser exibida ao usuário
     * @param titulo   Título do AlertDialog
     * @return A referência para o objeto AlertDialog para que o usuário possa manipulá-lo
     * livremente
     */
    public AlertDialog abreDialogoPadrao(String mensagem, String titulo) {
        AlertDialog.Builder builder = null;
        View view = null;
        try {
            LayoutInflater factory = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // The view is inflated with no parent because the dialog supplies its own container
            // when setView is called.
            view = factory.inflate(R.layout.dlg_padrao, null);

            builder = new AlertDialog.Builder(context);

            lblErro = view.findViewById(R.id.lblErro);
            cmdDialogButtonOK = view.findViewById(R.id.cmdOk);

            lblErro.setText(mensagem);

            // Null buttons keep the builder from adding its own buttons, so only the buttons in
            // the layout can act on the dialog.
            builder.setNegativeButton(null, null);
            builder.setPositiveButton(null, null);

            cmdDialogButtonOK.setOnClickListener(this);

            builder.setView(view);

            dlgPadrao = builder.create();
            dlgPadrao.setTitle(titulo);
            // With cancelling off, back and outside touches do nothing. The dialog closes only
            // through the layout buttons, which always go through onClick.
            dlgPadrao.setCancelable(false);

            Apoio.realizaPersonalizacaoBotoes(context, cmdDialogButtonOK);

            dlgPadrao.show();

        } catch (Exception e) {
            // On failure the dialog from an earlier call, or null, is returned, and it may not be
            // showing.
            LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogs(context), Apoio.getArqErr());
        }

        return dlgPadrao;
    }

    /**
     * Exibe um Alertdialog com dois botões chamados Negativo e Positivo.
     * Este botão é capaz de realizar teste de manipulação de listener da view através da interface IComunicacaoGeral
     *
     * @param mensagem Mensagem a ser exibida ao usuário
     * @param titulo   Título do AlertDialog
     * @return A referência para o objeto AlertDialog para que o usuário possa manipulá-lo
     * livremente
     */
    public AlertDialog abreDialogoPergunta(String mensagem, String titulo) {
        AlertDialog.Builder builder = null;
        View view = null;
        try {
            LayoutInflater factory = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            view = factory.inflate(R.layout.dlg_padrao_pergunta, null);

            builder = new AlertDialog.Builder(context);

            lblMensagem = view.findViewById(R.id.lblMensagemDialogo);
            cmdDialogoNegativo = view.findViewById(R.id.cmdNegativo);
            cmdDialogoPositivo = view.findViewById(R.id.cmdPositivo);

            lblMensagem.setText(mensagem);

            builder.setNegativeButton(null, null);
            builder.setPositiveButton(null, null);

            cmdDialogoNegativo.setOnClickListener(this);
            cmdDialogoPositivo.setOnClickListener(this);

            builder.setView(view);

            dlgPadraoPergunta = builder.create();
            dlgPadraoPergunta.setTitle(titulo);
            dlgPadraoPergunta.setCancelable(false);

            Apoio.realizaPersonalizacaoBotoes(context, cmdDialogoNegativo);
            Apoio.realizaPersonalizacaoBotoes(context, cmdDialogoPositivo);

            dlgPadraoPergunta.show();

        } catch (Exception e) {
            LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogs(context), Apoio.getArqErr());
        }

        return dlgPadraoPergunta;
    }

    /**
     * Realiza a manipulação de click de acordo com o Button clicado
     *
     * @param v veículo do click
     */
    @Override
    public void onClick(View v) {
        try {
            // The int passed to comunicaGeral tells the caller which button was pressed: 1 is OK,
            // 2 is positive and 3 is negative. The dialog is dismissed before the caller is told.
            if (v == cmdDialogButtonOK) {
                dlgPadrao.dismiss();

                // Testa se a o listener de comunicação para a classe está não nulo
                if (comunicacaoGeral != null) {
                    comunicacaoGeral.comunicaGeral(getClass(), cmdDialogButtonOK.getId(), true, 1, dlgPadrao);
                }
            } else if (v == cmdDialogoNegativo) {
                dlgPadraoPergunta.dismiss();

                // Testa se a o listener de comunicação para a classe está não nulo
                if (comunicacaoGeral != null) {
                    comunicacaoGeral.comunicaGeral(getClass(), cmdDialogoNegativo.getId(), true, 3, dlgPadraoPergunta);
                }
            } else if (v == cmdDialogoPositivo) {
                dlgPadraoPergunta.dismiss();

                // Testa se a o listener de comunicação para a classe está não nulo
                if (comunicacaoGeral != null) {
                    comunicacaoGeral.comunicaGeral(getClass(), cmdDialogoPositivo.getId(), true, 2, dlgPadraoPergunta);
                }
            }
        } catch (Exception e) {
            LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogs(context), Apoio.getArqErr());
        }
    }
}
