package oblevex.autoatendimento.telas;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mask.MaskedEditText;

import java.util.Calendar;
import java.util.HashMap;

import oblevex.android.LogTrace;
import oblevex.autoatendimento.R;
import oblevex.autoatendimento.base.OblevexActivity;
import oblevex.autoatendimento.base.OblevexClick;
import oblevex.autoatendimento.constant.Const;
import oblevex.autoatendimento.model.DadosCartao;
import oblevex.autoatendimento.model.Loja;
import oblevex.autoatendimento.model.UsuariosCartoes;
import oblevex.autoatendimento.model.UsuariosCartoesCadastrar;
import oblevex.autoatendimento.model.UsuariosMobile;
import oblevex.autoatendimento.tasks.TaskCadastrarFormasPagamento;
import oblevex.autoatendimento.util.AlertaPadrao;
import oblevex.autoatendimento.util.Apoio;
import oblevex.java.Oblevex;

/**
 * Tela de cadastro de formas de pagamento
 */
public class FrmCadastroFormasPagto extends OblevexActivity
								   implements OnClickListener,
											  OnKeyListener,
											  TextWatcher
{
	// COMPONENTES DE TELA
	private Toolbar 		     toolbar 			    = null;		// Toolbar
	private MaskedEditText 	     txtNumeroCartao 	    = null;		// Número do cartão
	private ImageView      	     imgTipoCartao 	        = null;		// Tipo de cartão
	private MaskedEditText 	     txtValidade   	        = null;		// Data validade
	private EditText 		     txtCVV			     	= null;	    // CVV
	private EditText 		     txtNomeTitular    	    = null;		// Nome Títular
	private MaskedEditText 	     txtCPF		    	 	= null;		// Campo CPF
	private MaskedEditText 	     txtCNPJ			    = null;		// Campo CNPJ
	private FloatingActionButton fabCadastrarCartao 	= null;		// Botão cadastrar cartão
	private TextView 			 lblCPF 			    = null;		// Botão CPF
	private TextView 			 lblCNPJ 			    = null;		// Botão CNPJ

	// MANIPULADORES DE EVENTOS
	private OblevexClick oblevexClick = null; // Tratador de cliques
	
	// VARIÁVEIS DA CLASSE
	private int   iCdBandeiraCartao = -1;	   // Código da bandeira do cartão 
	/**
	 * Set only by defineCampoCPF: 0 means the CPF field is shown, 1 means CNPJ. validaCampos and
	 * realizarCadastro read whichever field this selects, so the hidden field's text is ignored.
	 */
	private int   iTipoDocumento    = 0    ;   // Define o tipo de documento (Pessoa = 0 / Empresa = 1)
	/**
	 * May stay null; every use checks it before reading personalizacao, so a null store falls back
	 * to the app colors.
	 */
	private Loja  loja              = null;    // Dados da loja para buscar a cor principal
	
	
	/**
	 * Keep setContentView ahead of super.onCreate: if the base setup reaches iniciaControles,
	 * findViewById must already find this layout's views.
	 */
	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		// Define a view
		setContentView( R.layout.frm_cadastro_formas_pagto);
		
		super.onCreate( savedInstanceState);
	}


	/**
	 * The save button goes through oblevexClick, while the CPF/CNPJ labels use this activity
	 * directly. The text watcher on the card number keeps iCdBandeiraCartao up to date.
	 */
	@Override
	public void iniciaControles() throws Exception
	{
		// Inicia objetos de interface gráfica
        toolbar                 = (Toolbar)findViewById( R.id.toolbar);
        txtNumeroCartao   	    = (MaskedEditText)findViewById( R.id.txtNumeroCartao);
        imgTipoCartao   	    = (ImageView)findViewById( R.id.imgTipoCartao);
        txtValidade      	    = (MaskedEditText)findViewById( R.id.txtValidade);
        txtCVV       	        = (EditText)findViewById( R.id.txtCVV);
        txtNomeTitular      	= (EditText)findViewById( R.id.txtNomeTitular);
        txtCPF    	        	= (MaskedEditText)findViewById( R.id.txtCPF);
        txtCNPJ  	    	    = (MaskedEditText)findViewById( R.id.txtCNPJ);
        fabCadastrarCartao     = (FloatingActionButton)findViewById( R.id.fabCadastrarCartao);
        lblCPF            	    = (TextView)findViewById( R.id.lblCPF);
        lblCNPJ              	= (TextView)findViewById( R.id.lblCNPJ);
        
        // Carrega toolbar
        Apoio.carregaToolbarVoltar( toolbar, this);
                
		// Define tratadores de eventos
		oblevexClick = new OblevexClick( this);
		fabCadastrarCartao.setOnClickListener( oblevexClick);

		// Define tratamento de clique para os botões CPF e CNPJ
		lblCPF.setOnClickListener( this);
		lblCNPJ.setOnClickListener( this);
		
		// Trata teclas pressionadas
		txtCPF.setOnKeyListener( this);
		// Enter on either document field submits the form through onKey, as the save button does.
		txtCNPJ.setOnKeyListener( this);
		
		// Adiciona observador de campo de texto
		txtNumeroCartao.addTextChangedListener( this);
	}



	/**
	 * loja must be loaded before defineCampoCPF(true), which reads it to colour the tabs. With
	 * personalisation on, a malformed sDsCorApp makes Color.parseColor throw
	 * IllegalArgumentException.
	 */
	@Override
	public void carregaDados() throws Exception
	{
   		// Recupera os dados da loja com a configuração de personalização do app 
		loja = Apoio.retornaDadosLoja( this);
		
		// Carrega o drawable da imagem
		Drawable drwCartao = ContextCompat.getDrawable( this, R.drawable.cartao_padrao);
		
		// Define a cor do icone de cartão de forma dinâmica usando a cor principal do app
		if (loja != null &&
		    loja.personalizacao != null &&
		    loja.personalizacao.iFlPersonalizarAutoatend == 1)
		{
			// Aplica a cor dinâmica a partir da personalização da loja
			drwCartao.setColorFilter( Color.parseColor( loja.personalizacao.sDsCorApp), PorterDuff.Mode.SRC_ATOP);
		}
		else
		{
			// Aplica a cor dinâmica a partir da cor definida no app
			drwCartao.setColorFilter( ContextCompat.getColor( this, R.color.cor_app), PorterDuff.Mode.SRC_ATOP);
		}
		
		// Define drawable no imageview
		imgTipoCartao.setImageDrawable( drwCartao);
	
		// Define a visibilidade do campo de CPF
		defineCampoCPF( true);
	}



	/**
	 * Returns true for every item, so no other handler sees menu selections after this.
	 */
	@Override
	public boolean onOptionsItemSelected( MenuItem item)
	{
	    super.onOptionsItemSelected( item);
	    
	    try
	    {
			switch (item.getItemId())
			{
				case android.R.id.home:
						// RESULT_CANCELED tells the caller no card was registered.
						Apoio.finalizaActivity( this, Activity.RESULT_CANCELED); // canceled
					break;
			}
	    }
		catch (Exception e)
	    {
			// Trata e exibe possível erro
			LogTrace.escreve( Oblevex.localErro( getClass(), e), Apoio.getPathLogs( this), Apoio.getArqErr());
			new AlertaPadrao( this, null).abreDialogoPadrao( Apoio.getMsgErr( getClass(), e), getString( R.string.atencao));
	    }
		
	    return true;
	}


	
	@Override
	public void onReceiveData( Class classesAcao, int iTipoRetorno, boolean blnAcaoPermitida, Object... dados)
    {
		super.onReceiveData( classesAcao, iTipoRetorno, blnAcaoPermitida, dados);
		
        try
        {
        	// Other task results are left to super. On success dados[0] is a UsuariosCartoes that
        	// is stored before finishing with RESULT_OK. On failure dados[0] is shown as the
        	// message text.
        	if (classesAcao == TaskCadastrarFormasPagamento.class)
        		retornaTaskCadastrarFormasPagamento( blnAcaoPermitida, dados);
        }
		catch (Exception e)
		{
			// Trata e exibe possível erro
			LogTrace.escreve( Oblevex.localErro( getClass(), e), Apoio.getPathLogs( this), Apoio.getArqErr());
			new AlertaPadrao( this, null).abreDialogoPadrao( Apoio.getMsgErr( getClass(), e), getString( R.string.atencao));
		}
    }



	/**
	 * The save button is also reached by Enter through onKey; both paths run the same validation.
	 */
	@Override
	public void onClick( View view)
	{
		try
		{
			// Evento de clique do botão Cadastrar cartão 
			if (view == fabCadastrarCartao)
			{
				realizarCadastro();
			}
			// Botão CPF
			else if (view == lblCPF)
			{
				defineCampoCPF( true);
			}
			// Botão CNPJ
			else if (view == lblCNPJ)
			{
				defineCampoCPF( false);
			}
		}
		catch (Exception e)
		{
			// Trata e exibe possível erro
			LogTrace.escreve( Oblevex.localErro( getClass(), e), Apoio.getPathLogs( this), Apoio.getArqErr());
			new AlertaPadrao( this, null).abreDialogoPadrao( Apoio.getMsgErr( getClass(), e), getString( R.string.atencao));
		}
	}


	
	/**
	 * Método que define se o campo de CPF está visível ou invisível
	 * 
	 * @param blnMostrarCPF
	 * 			- Flag que define se o CPF ou CNPJ está sendo exibido
	 * @throws Exception
	 */
	private void defineCampoCPF( boolean blnMostrarCPF) throws Exception
	{
		// Exibe o formulario de preenchimento de CPF 
		if (blnMostrarCPF)
		{
			// Alimenta variável de controle do tipo de documento
			iTipoDocumento = 0;
			
			// Esconde o opção de cadastro de CNPJ e exibe uma opção para cadastro de CPF
			txtCPF.setVisibility( View.VISIBLE);
			txtCNPJ.setVisibility( View.GONE);
			// Focus moves to the field just made visible, so typing continues in the selected
			// document.
			Apoio.requisitarFoco( txtCPF, this);

			// Alterando a cor da aba
			
			// Ativar cor dinamicamente (de acordo com a personalização da loja)
			if (loja != null &&
				loja.personalizacao != null &&
				loja.personalizacao.iFlPersonalizarAutoatend == 1)
			{
				// Aplica a cor dinâmica e a cor do texto a partir da personalização da loja
				lblCPF.setBackgroundColor( Color.parseColor( loja.personalizacao.sDsCorApp));
				// Text colour is parsed separately from the background, so a malformed
				// sDsCorAppTexto throws even when sDsCorApp is valid.
				lblCPF.setTextColor( Color.parseColor( loja.personalizacao.sDsCorAppTexto));
			}
			// Ativar cor definida no próprio app
			else
			{
				lblCPF.setBackgroundColor( ContextCompat.getColor( this, R.color.cor_app));
				lblCPF.setTextColor( ContextCompat.getColor( this, R.color.cor_app_texto));
			}
			
			// The unselected tab is reset to colorPrimary/colorAccent so only one tab looks active
			// after each switch.
			lblCNPJ.setBackgroundColor( ContextCompat.getColor( this, R.color.colorPrimary));
			lblCNPJ.setTextColor( ContextCompat.getColor( this, R.color.colorAccent));
			
		}
		// Exibe o formulário de preenchimento de CNPJ
		else
		{
			// Alimenta variável de controle do tipo de documento
			iTipoDocumento = 1;
			
			// Esconde o opção de cadastro de CPF e exibe uma opção para cadastro de CNPJ
			txtCPF.setVisibility( View.GONE);
			txtCNPJ.setVisibility( View.VISIBLE);
			Apoio.requisitarFoco( txtCNPJ, this);

			// Alterando a cor da aba
			
			// Ativar cor dinamicamente (de acordo com a personalização da loja)
			if (loja != null &&
				loja.personalizacao != null &&
				loja.personalizacao.iFlPersonalizarAutoatend == 1)
			{
				// Aplica a cor dinâmica e a cor do texto a partir da personalização da loja
				lblCNPJ.setBackgroundColor( Color.parseColor( loja.personalizacao.sDsCorApp));
				lblCNPJ.setTextColor( Color.parseColor( loja.personalizacao.sDsCorAppTexto));
			}
			// Ativar cor definida no próprio app
			else
			{
				lblCNPJ.setBackgroundColor( ContextCompat.getColor( this, R.color.cor_app));
				lblCNPJ.setTextColor( ContextCompat.getColor( this, R.color.cor_app_texto));
			}

			// Same reset as the CPF branch, mirrored, so switching back and forth never leaves
			// both tabs highlighted.
			lblCPF.setBackgroundColor( ContextCompat.getColor( this, R.color.colorPrimary));
			lblCPF.setTextColor( ContextCompat.getColor( this, R.color.colorAccent));
			
		}
	}



	/**
	 * Only ACTION_DOWN of Enter on the document fields is consumed. The matching ACTION_UP and all
	 * other keys return false and reach the field normally.
	 */
	@Override
	public boolean onKey( View view, int iKeyCode, KeyEvent evento_tecla)
	{
		try
		{
			if (view == txtCPF ||
			    view == txtCNPJ)
			{
				if (evento_tecla.getAction() == KeyEvent.ACTION_DOWN)
				{
					switch (iKeyCode)
					{
						case KeyEvent.KEYCODE_ENTER:
								// Handled on key down only, so one Enter press submits once.
								realizarCadastro();
							return true;
					}
				}
			}
		}
		catch (Exception e)
		{
			// Trata e exibe possível erro
			LogTrace.escreve( Oblevex.localErro( getClass(), e), Apoio.getPathLogs( this), Apoio.getArqErr());
			new AlertaPadrao( this, null).abreDialogoPadrao( Apoio.getMsgErr( getClass(), e), getString( R.string.atencao));
		}
		
		return false;
	}



	@Override
	public void beforeTextChanged( CharSequence s, int start, int count, int after)
	{
	}



	/**
	 * Recomputes the brand on every edit from the trimmed text. A negative result is treated as an
	 * unknown brand by validaCampos, which also sets the icon.
	 */
	@Override
	public void onTextChanged( CharSequence s, int start, int before, int count)
	{
		try
		{
			// Define o tipo de bandeira do cartão
			iCdBandeiraCartao = Apoio.montaBandeiraCartao( s.toString().trim(), imgTipoCartao, this, loja);
		}
		catch (Exception e)
		{
			// Trata e exibe possível erro
			LogTrace.escreve( Oblevex.localErro( getClass(), e), Apoio.getPathLogs( this), Apoio.getArqErr());
			new AlertaPadrao( this, null).abreDialogoPadrao( Apoio.getMsgErr( getClass(), e), getString( R.string.atencao));
		}
	}



	@Override
	public void afterTextChanged( Editable s)
	{
	}

	
	
	/**
	 * Método que valida campo da tela
	 * 
	 * @return
	 * 		Flag que informa se o processo foi realizado com sucesso
	 * @throws Exception
	 */
	private boolean validaCampos() throws Exception
	{
		// Recupera os valores dos componentes de tela
		String sDsNumeroCartao = txtNumeroCartao.getText().toString().trim();
		// Expiry is typed as mm/aa. Below, anything longer than 4 characters is split on "/" and
		// the year gets the primeiros_dois_nmr_ano prefix. With a two-character prefix, "08/27"
		// becomes 7 characters, matching the length check further down.
		String sDsValidade     = txtValidade.getText().toString().trim();
		String sDsCVV          = txtCVV.getText().toString().trim();
		String sDsNomeTitular  = txtNomeTitular.getText().toString().trim();
		// Only the field chosen by iTipoDocumento is read. Dots, dashes and slashes (from string
		// resources) are removed before the CPF/CNPJ check.
		String sDsCNPJCPF      = "";

		// Grava o valor do documento conforme a opção escolhida pelo usuário
		if (iTipoDocumento == 0)
			sDsCNPJCPF = txtCPF.getText().toString().trim();
		else
			sDsCNPJCPF = txtCNPJ.getText().toString().trim();
		
		// Se o documento não for branco
		if (sDsCNPJCPF.length() > 0)
		{
			// Retira os caracteres especiais do documento
			sDsCNPJCPF = sDsCNPJCPF.replace( getString( R.string.ponto), "").replace( getString( R.string.traco), "").replace( getString( R.string.barra), "");
		}
		
		// Se a data não estiver branca
		if (sDsValidade.length() > 4)
		{
			// Quebra por barra
			String[] arrValidade = sDsValidade.split( "/");

			// Concatena mm/aaaa
			arrValidade[1] = getString( R.string.primeiros_dois_nmr_ano) + arrValidade[1];

			// Grava a data de validade corrigida no objeto principal
			sDsValidade = arrValidade[0] + "/" + arrValidade[1];	
		}

		// Verifica se o campo número de cartão não está branco
		if (sDsNumeroCartao.length() <= 0)
		{
			Apoio.requisitarFoco( txtNumeroCartao, this);
			new AlertaPadrao( this, null).abreDialogoPadrao( getString( R.string.msg_erro_numero_cartao_branco), getString( R.string.atencao));
			return false;
		}

		// Mask spaces are stripped before validating the number.
		if (!Apoio.validaNumeroCartaoCredito( sDsNumeroCartao.replace( " ", "")))
		{
			Apoio.requisitarFoco( txtNumeroCartao, this);
			new AlertaPadrao( this, null).abreDialogoPadrao( getString( R.string.msg_erro_numero_cartao_invalido), getString( R.string.atencao));
			return false;
		}

		// Verifica se a bandeira não foi definida
		if (iCdBandeiraCartao < 0)
		{
			// A number that passes validation but whose brand was not recognised still gets the
			// invalid-number message.
			Apoio.requisitarFoco( txtNumeroCartao, this);
			new AlertaPadrao( this, null).abreDialogoPadrao( getString( R.string.msg_erro_numero_cartao_invalido), getString( R.string.atencao));
			return false;
		}

		// Verifica se o campo validade não está branco
		if (sDsValidade.length() <= 0)
		{
			Apoio.requisitarFoco( txtValidade, this);
			new AlertaPadrao( this, null).abreDialogoPadrao( getString( R.string.msg_erro_validade_branco), getString( R.string.atencao));
			return false;
		}
		else if (sDsValidade.length() != 7)
		{
			// Exactly 7 characters (mm/aaaa after expansion) are required. Partial input of 4 or
			// fewer characters is not expanded and fails here, so the substrings below always have
			// the length they expect.
			Apoio.requisitarFoco( txtValidade, this);
			new AlertaPadrao( this, null).abreDialogoPadrao( getString( R.string.msg_erro_validade_invalida), getString( R.string.atencao));
			return false;
		}

		// Inicia objetos utilizados na verificação das datas
		int iMesValidade = Integer.parseInt( sDsValidade.substring( 0, 2));
		// Characters 0 to 2 are the month, 3 to 7 the four-digit year; the slash sits at index 2.
		int iAnoValidade = Integer.parseInt( sDsValidade.substring( 3, 7));
		// Uses the device's current date and default time zone.
		Calendar calendario = Calendar.getInstance();

		// Verifica se o mês é válido
		if (iMesValidade <= 0 || iMesValidade > 12)
		{
			Apoio.requisitarFoco( txtValidade, this);
			new AlertaPadrao( this, null).abreDialogoPadrao( getString( R.string.msg_erro_validade_invalida), getString( R.string.atencao));
			return false;
		}

		// Verifica se o ano é válido
		if (iAnoValidade < calendario.get( Calendar.YEAR))
		{
			Apoio.requisitarFoco( txtValidade, this);
			new AlertaPadrao( this, null).abreDialogoPadrao( getString( R.string.msg_erro_validade_invalida), getString( R.string.atencao));
			return false;
		}
		else if (iAnoValidade == calendario.get( Calendar.YEAR))
		{
			// Compara mês
			if (iMesValidade < (calendario.get( Calendar.MONTH) + 1))
			{
				// Calendar.MONTH is zero-based, hence +1. A card expiring in the current month is
				// accepted. For example, in May, 05 of this year passes and 04 fails.
				Apoio.requisitarFoco( txtValidade, this);
				new AlertaPadrao( this, null).abreDialogoPadrao( getString( R.string.msg_erro_validade_invalida), getString( R.string.atencao));
				return false;
			}
		}

		// Validação do campo CVV
		if (sDsCVV.length() <= 0)
		{
			Apoio.requisitarFoco( txtCVV, this);
			new AlertaPadrao( this, null).abreDialogoPadrao( getString( R.string.msg_erro_cvv_branco), getString( R.string.atencao));
			return false;
		}
		// Para a bandeira 2 o código de segurança deve ter 4 dígitos
		else if (iCdBandeiraCartao == 2)
		{
			// Brand code 2 needs at least 4 CVV digits; only the minimum is checked, not a
			// maximum.
			if (sDsCVV.length() < 4)
			{
				Apoio.requisitarFoco( txtCVV, this);
				new AlertaPadrao( this, null).abreDialogoPadrao( getString( R.string.msg_erro_cvv_quatro_digitos), getString( R.string.atencao));
				return false;
			}
		}
		// Para as demais bandeiras o código de segurança deve ter 3 dígitos
		else if (sDsCVV.length() < 3)
		{
			// Every other brand needs at least 3 CVV digits.
			Apoio.requisitarFoco( txtCVV, this);
			new AlertaPadrao( this, null).abreDialogoPadrao( getString( R.string.msg_erro_cvv_tres_digitos), getString( R.string.atencao));
			return false;
		}

		// Verifica se o campo nome títular não está branco
		if (sDsNomeTitular.length() <= 0)
		{
			Apoio.requisitarFoco( txtNomeTitular, this);
			new AlertaPadrao( this, null).abreDialogoPadrao( getString( R.string.msg_erro_nome_titular_branco), getString( R.string.atencao));
			return false;
		}

		// Valida o CPF
		if (iTipoDocumento == 0)
		{
			// Verifica se o sDsCNPJCPF não está branco
			if (sDsCNPJCPF.length() <= 0 || !Apoio.verificaCPFValido( sDsCNPJCPF))
			{
				// Covers both an empty CPF and one rejected by verificaCPFValido.
				Apoio.requisitarFoco( txtCPF, this);
				new AlertaPadrao( this, null).abreDialogoPadrao( getString( R.string.msg_erro_cpf_invalido), getString( R.string.atencao));
				return false;
			}
		}
		// Valida o CNPJ
		else
		{
			// Verifica se o sDsCNPJCPF não está branco
			if (sDsCNPJCPF.length() <= 0 || !Apoio.verificaCNPJValido( sDsCNPJCPF))
			{
				Apoio.requisitarFoco( txtCNPJ, this);
	        	new AlertaPadrao( this, null).abreDialogoPadrao( getString( R.string.msg_erro_cnpj_invalido), getString( R.string.atencao));
				return false;
			}
		}

		return true;
	}


	
	/**
	 * Método que conclui o cadastro do cartão
	 * 
	 * @throws Exception
	 */
	private void realizarCadastro() throws Exception
	{
		// Valida os campos da tela
		if (!validaCampos())
			return;

		// Inicializa os objetos usados para cadastrar o cartão do usuário
		DadosCartao dc = new DadosCartao();
    	
		// Armazena os dados dos campos principais (exceto a observação)
		dc.sDsNumeroCartao = txtNumeroCartao.getText().toString().trim();
		// The fields are re-read as typed, so dc keeps the mask spaces in the number and the
		// punctuation in the document, unlike the cleaned values in validaCampos. The expiry is
		// widened to mm/aaaa again below. validaCampos already guaranteed it splits into two
		// parts.
		dc.sDsValidade     = txtValidade.getText().toString().trim();
		// Stored as int, so a leading zero is not kept: "012" becomes 12.
		dc.iNrCVV          = Integer.parseInt( txtCVV.getText().toString().trim());
		dc.sDsNomeTitular  = txtNomeTitular.getText().toString().trim();
		// 0 = CPF, 1 = CNPJ, matching which field was read just below.
		dc.iFlTipoDoc      = iTipoDocumento;

		// Grava o valor conforme o tipo de documento
		if (iTipoDocumento == 0)
			dc.sDsCNPJCPF = txtCPF.getText().toString().trim();
		else
			dc.sDsCNPJCPF = txtCNPJ.getText().toString().trim();
		
		// Quebra por barra
		String[] arrValidade = dc.sDsValidade.split( "/");

		// Concatena mm/aaaa
		arrValidade[1] = getString( R.string.primeiros_dois_nmr_ano) + arrValidade[1];

		// Grava a data de validade corrigida no objeto principal
		dc.sDsValidade = arrValidade[0] + "/" + arrValidade[1];

    	// Recupera os dados criptografados do usuário 
    	byte[] bytCriptografado = Base64.encode( Apoio.protegeDados( Apoio.criaGsonPadrao().toJson( dc).getBytes( "UTF-8"), true, true, Const.B_CHAVE_ARR_KEY, Const.B_CHAVE_ARR_IV), Base64.DEFAULT);
    	
		// Converte os bytes em String
		String sCriptografado = new String( bytCriptografado); 
				
		// Monta o número do cartão mascarado
		String sDsCartaoMascarado = "";
    	
		// Lengths include mask spaces. Any other length keeps the first 7 and last 4 characters.
		// For example, "1234 5678 9012 3456" becomes "1234 56** **** 3456".
		if (dc.sDsNumeroCartao.length() == 16)
		{
			sDsCartaoMascarado = dc.sDsNumeroCartao.substring( 0, 4) + " ****  *" + dc.sDsNumeroCartao.substring( dc.sDsNumeroCartao.length()-5);
		}
		else if (dc.sDsNumeroCartao.length() == 18)
		{
			sDsCartaoMascarado = dc.sDsNumeroCartao.substring( 0, 4) + " ****** *" + dc.sDsNumeroCartao.substring( dc.sDsNumeroCartao.length()-5).replace( " ", "");
		}
		else
		{
			sDsCartaoMascarado = dc.sDsNumeroCartao.substring( 0, 7) + "** **** " + dc.sDsNumeroCartao.substring( dc.sDsNumeroCartao.length()-4);
		}

      	// Recupera o usuário logado
		UsuariosMobile user = Apoio.retornaUsuario( this);
		
		// Armazena o cartão recuperado
		UsuariosCartoesCadastrar usuariosCartoesCadastrar = new UsuariosCartoesCadastrar();
		usuariosCartoesCadastrar.lCdUsuario         = user.lCdUsuario;
		// Last brand computed by onTextChanged for the current number text.
		usuariosCartoesCadastrar.iCdBandeiraCartao  = iCdBandeiraCartao;
		usuariosCartoesCadastrar.sDsCartao          = sDsCartaoMascarado;
		// Full card data leaves only inside this Base64 text, built from dc's JSON run through
		// protegeDados. Base64.DEFAULT inserts line breaks every 76 characters.
		usuariosCartoesCadastrar.sDsObservacoes     = sCriptografado;

		// Cria um objeto de Json da classe para cadastrar um cartão
		HashMap<String, Object> objEnvio = new HashMap<String, Object>();
		// "DadosCartao" is the key the object is sent under; renaming it changes the request JSON.
		objEnvio.put( "DadosCartao", usuariosCartoesCadastrar);
		String sJSon = Apoio.montaObjetoEnvioJSON( objEnvio);

		// Task de cadastro da forma de pagamento
		new TaskCadastrarFormasPagamento( this, this, sJSon).execute();
	}


 
    /**
     * Método que retorna dados da Task de cadastrar dados de pagamento de acordo com o resultado ocorrido
     * @throws Exception
     */
    private void retornaTaskCadastrarFormasPagamento( boolean blnAcaoPermitida, Object...dados) throws Exception
    {
		// Se deu certo
		if (blnAcaoPermitida)
		{
			//  Armazena dados do cartão
			Apoio.armazenaCartao( this, (UsuariosCartoes)dados[0]);
	
			// Termina a activity
			Apoio.finalizaActivity( this, Activity.RESULT_OK);
		}
		// Deu algum erro
		else
			new AlertaPadrao( this, null).abreDialogoPadrao( dados[0].toString(), getString( R.string.atencao));
    }
}
