/*
 * Runs a point-of-sale web page inside a full-screen WebView and connects it to a card-payment
 * SDK, receipt printers, a cash drawer, a Star barcode reader and a customer line display. The
 * page sends commands mainly as console.log messages, which MyChromeClient parses, and also
 * through the "MyHandler" JavaScript interface. Results go back to the page through javascript:
 * URLs loaded into the same WebView. Shared preferences read in onCreate choose the printer path:
 * Star, Epson over an RFCOMM socket, Sunmi through AidUtil, or Bixolon. onStart then checks
 * connectivity, starts the reader and, when a Bluetooth printer is configured, connects it before
 * the page is loaded.
 */
package com.ixvaza.sdkexamplecredomatic;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.HttpAuthHandler;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.bixolon.printer.BixolonPrinter;
import com.ixvaza.model.MiPosSDK;
import com.ixvaza.model.SDK;
import com.ixvaza.sdkexamplecredomatic.starprint.PrintDataRequest;
import com.ixvaza.sdkexamplecredomatic.starprint.localizereceipts.ILocalizeReceipts;
import com.ixvaza.sdkexamplecredomatic.starprint.portsearch.CashDrawerFunctions;
import com.ixvaza.sdkexamplecredomatic.starprint.portsearch.CommonAlertDialogFragment;
import com.ixvaza.sdkexamplecredomatic.starprint.portsearch.Communication;
import com.ixvaza.sdkexamplecredomatic.starprint.portsearch.PrinterFunctions;
import com.ixvaza.sdkexamplecredomatic.starprint.portsearch.PrinterSetting;
import com.ixvaza.sdkexamplecredomatic.utils.AidUtil;
import com.ixvaza.sdkexamplecredomatic.utils.Mensajeria;
import com.ixvaza.sdkexamplecredomatic.utils.json_mensajeria.BatchCredomatic;
import com.ixvaza.sdkexamplecredomatic.utils.json_mensajeria.DisplaySunmiT1;
import com.ixvaza.sdkexamplecredomatic.utils.json_mensajeria.Impresion;
import com.ixvaza.sdkexamplecredomatic.utils.json_mensajeria.Pago_miPos;
import com.ixvaza.sdkexamplecredomatic.utils.json_mensajeria.refund;
import com.starmicronics.stario.StarIOPort;
import com.starmicronics.stario.StarIOPortException;
import com.starmicronics.stario.StarPrinterStatus;
import com.starmicronics.starioextension.ICommandBuilder;
import com.starmicronics.starioextension.IConnectionCallback;
import com.starmicronics.starioextension.StarIoExt;
import com.starmicronics.starioextension.StarIoExtManager;
import com.starmicronics.starioextension.StarIoExtManagerListener;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.Set;
import java.util.UUID;

public class MainActivity extends AppCompatActivity implements IConnectionCallback, CommonAlertDialogFragment.Callback {
	App baseApp;
	private TextView mTxt;
	private  Context context = null;
	private WebView mWebView;
	private SwipeRefreshLayout swipe;
	/**
	 * Request codes for startActivityForResult; onActivityResult switches on these values, and
	 * several of them share the same number.
	 */
	private static final int REQUEST_CONNECT_DEVICE = 1;
	private static final int REQUEST_ENABLE_BT = 2;
	private static final int PRESENT_LOGIN_CODE = 1;
	private static final int PAYMENT_CODE = 2;
	private static final int REFUND_CODE = 3;
	protected static final String TAG = "TAG";
	/**
	 * Sent as the currency argument of both makePayment overloads.
	 */
	private static final String CURRENCY_NUMBER = "320";
	private final MiPosSDK miPosSDK =  MiPosSDK.getInstance();
	/**
	 * Set true once a Bixolon or Epson printer link is up and false when the Bixolon state drops
	 * to none; setBluetooth and the reload menu item check it.
	 */
	public Boolean mIsConnected = false;
	/**
	 * One-shot flag. NoRefresh clears it before a payment or refund, and the next resource load in
	 * the WebView client stops loading and sets it back to true.
	 */
	public boolean Refresh = true;
	private String bPaperSize;
	/**
	 * Printer backend switches loaded from preferences. print tests them in the order Star, Epson,
	 * Sunmi, and falls back to Bixolon when none is set.
	 */
	private boolean bStarprint,bStardrawer,bEpsonprint;
	private boolean bSunmiT1 = true;

	public int mLanguage;
	public int mPaperSize;

	public boolean bBluetooth = false;
	public static final String developerToken = "YOUR_DEVELOPER_TOKEN";
	public static final String userToken = "YOUR_USER_TOKEN";
	/**
	 * Extra message codes handled as no-ops in mHandler, placed near Integer.MAX_VALUE.
	 */
	static final int MESSAGE_START_WORK = Integer.MAX_VALUE - 2;
	static final int MESSAGE_END_WORK = Integer.MAX_VALUE - 3;

	private BixolonPrinter mBixolonPrinter;
	private BluetoothAdapter mBluetoothAdapter;
	BluetoothDevice mBluetoothDevice;
	private BluetoothSocket mBluetoothSocket;

	private String 	mTrack1;
	private String mTrack2;
	private byte[]  mTrack1Data;
	private byte[]  mTrack2Data;

	/**
	 * UUID used to look up the RFCOMM service record when the Epson path opens its socket.
	 */
	private UUID applicationUUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	/**
	 * Action and extra key for the local broadcast that carries magnetic-stripe track data from
	 * dispatchMessage to mReceiver.
	 */
	static final String ACTION_GET_MSR_TRACK_DATA = "com.bixolon.anction.GET_MSR_TRACK_DATA";
	static final String EXTRA_NAME_MSR_TRACK_DATA = "MsrTrackData";

	private boolean bUsaInternet = false;
	public String sIP = "";
	public String sURL = "";
	public String sMAC = "";
	public String sOrientacion = "";

	public String mMensaje = "";
	/**
	 * Sample receipt printed by the test menu item. Its closing "=-=-" line is the separator that
	 * starPrint searches for to split and cut the job.
	 */
	public String sTiquete = "1111111111222222222233333333334444444444\n" +
			"ÁÉÍÓÚÑáéíóúñ                            \n" +
			"   EMPRESA DE PRUEBA, SOCIEDAD ANONIMA  \n" +
			"          TIENDA DE EJEMPLO NO 1        \n" +
			"  Direccion Calle y Avenida y Colonia   \n" +
			"            guatemala guatemala         \n" +
			"              NIT 1234567-8             \n" +
			"    Resolucion No. CONTROL INTERNO 2-1  \n" +
			"           De Fecha: 29-05-2018         \n" +
			"        Vigente hasta: 29-05-2020       \n" +
			"      Serie: CI0201 del 1 al 9999999    \n" +
			" CONTROL INTERNO Serie CI0201 Numero 39 \n" +
			" \n" +
			" Fecha: 12-06-2018    Hora:21:51:07\n" +
			" Cajero: MB Caja: 1\n" +
			" \n" +
			" NOMBRE:    CONSUMIDOR FINAL\n" +
			" NIT:       CF\n" +
			" DIRECCION: CIUDAD\n" +
			" Cant    Descripcion            Importe\n" +
			" ======  ====================  ========\n" +
			"      1  COMBO 1 restaurante     Q35.00\n" +
			"      1  JAMAICA               \n" +
			"      2  PURE DE PAPA 4 onz    \n" +
			"      1  Chimichurri           \n" +
			"                               ========\n" +
			"                Total a pagar    Q35.00\n" +
			" \n" +
			"                      Efectivo   Q35.00\n" +
			" \n" +
			"                                         \n" +
			" =-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// IsTablet decides orientation: landscape when the screen diagonal is at least 7 inches,
		// portrait otherwise.
		if(IsTablet(this)) this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		else this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		baseApp = (App) getApplication();
		mensajeria = new Mensajeria();
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
 		setContentView(R.layout.activity_main);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		// The Bixolon and Sunmi modes are exclusive: bSunmiT1 is always the opposite of the
		// "bluetooth" preference.
		bBluetooth = sharedPrefs.getBoolean("bluetooth", true);
		bSunmiT1 = !bBluetooth;
		bEpsonprint = sharedPrefs.getBoolean("epsonprint", true);
		bUsaInternet = sharedPrefs.getBoolean("usainternet", true);
		bReader = sharedPrefs.getBoolean("starbarcode", true);
		bPaperSize = sharedPrefs.getString("tamanopapel", "A");
		bStardrawer = sharedPrefs.getBoolean("stardrawer",true);
		bStarprint = sharedPrefs.getBoolean("starprint", false);
		// Publishes the drawer setting through the shared Global holder so code outside this
		// activity sees the same choice.
		Global.starDrawer = bStardrawer;
		sURL = sharedPrefs.getString("url", "http://203.0.113.10/demo/POSTouch/web/app.php");
		sMAC = sharedPrefs.getString("mac", "00:11:22:33:44:55");
		// The MAC is upper-cased because getRemoteDevice in the Epson path requires an upper-case
		// address.
		sMAC = sMAC.toUpperCase();
		sIP = sharedPrefs.getString("ip", "1.1");
		sOrientacion = sharedPrefs.getString("orientacion","H");
		context = getApplicationContext();
		mTxt = (TextView) findViewById(R.id.txt);
		mTxt.setText(R.string.mensaje_configurando);
		mWebView = (WebView) findViewById(R.id.wv);
		// Kept hidden until setBrowser loads the page, so a failed printer connection leaves only
		// the status text visible.
		mWebView.setVisibility(View.GONE);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);

			}

			private boolean alreadyLoaded = false;

			@Override
			public void onLoadResource(WebView view, String url) {
				// Runs for every resource the page requests. After NoRefresh, only the first load
				// is stopped, because the flag is restored right here.
				if (!Refresh) {
					view.stopLoading();
					Refresh = true;
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}
		});
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setDomStorageEnabled(true);
		mWebView.getSettings().setSavePassword(false);
		mWebView.setWebChromeClient(new MyChromeClient());
		mWebView.setActivated(false);
		// Exposes JavaScriptInterface to page scripts under the name MyHandler.
		mWebView.addJavascriptInterface(new JavaScriptInterface(this), "MyHandler");

		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// Marks the Sunmi service as usable before the print helpers check baseApp.isAidl().
		baseApp.setAidl(true);
		AidUtil.getInstance().initPrinter();
		// Must run in onCreate, because enableBarcodeReader in onStart uses the manager created
		// here whenever bReader is true.
		connectReader();
	}

	private void connectReader() {
		// Builds a Star manager that also handles a barcode reader, using the port name and
		// settings saved by the port-search screen and a 10-second timeout. The connection itself
		// starts later in enableBarcodeReader.
		if (bReader) {
			PrinterSetting settings = new PrinterSetting(this);
			mStarIoExtManager = new StarIoExtManager(
					StarIoExtManager.Type.WithBarcodeReader,
					settings.getPortName(),
					settings.getPortSettings(),
					10000, // 10000mS!!!
					this);
		}
	}

	private void starPrint(String printData){

		// Strips the drawer marker from the text and remembers it, so the drawer opens once after
		// every segment has printed.
		String data = printData.replace("openDrawer()","");
		// Splits the text at each "=-=" separator and prints each part as its own job with a cut.
		// For "AB\n =-=..." the marker is at index 4, so "AB\n" is printed, the one character
		// before the marker is dropped, and 40 characters from the marker onward are skipped.
		do {
			int pos = data.indexOf("=-=");
			String substring = "";
			if (pos >= 0) {
				substring = data.substring(0, pos - 1);
				// The separator line is treated as exactly 40 characters; anything left after it
				// is printed in the next pass, and a shorter tail ends the loop.
				sprint(printRequest(substring), context, this);
				if (data.length() > pos + 40)
					data = data.substring(pos + 40);
				else
					data = "";
			} else if(data.length() > 0) {
				sprint(printRequest(data), context, this);
				data = "";
			}
		} while (data.length() != 0);

		if(printData.contains("openDrawer()")) {
			openDrawer();
		}
	}

	//##############################		STAR PRINT FUNCTIONS	 #############################

	public Boolean sprint(PrintDataRequest printDataRequest, Context context, Activity actividad){
		try
		{
			PrinterSetting settings = new PrinterSetting(context);
			// The emulation chosen in the port settings picks the command format: StarGraphic gets
			// a scaled raster image of the receipt, the others get font-styled text commands.
			StarIoExt.Emulation emulation = settings.getEmulation();
			Intent intent = actividad.getIntent();
			mLanguage = intent.getIntExtra("bundle_key_language", 0);
			// Language and paper width come from the launching intent's extras, defaulting to 0
			// and 576.
			mPaperSize = intent.getIntExtra("bundle_key_paper_size", 576);
			ILocalizeReceipts localizeReceipts = ILocalizeReceipts.createLocalizeReceipts(mLanguage, mPaperSize);
			if (emulation.name() == "StarGraphic"){
				byte[] commands = PrinterFunctions.createScaleRasterReceiptData(emulation, localizeReceipts, actividad.getResources(), mPaperSize, true, printDataRequest.getPrintData());
				// Each job is sent once more if the first attempt does not report Success. The
				// result of the second attempt is not checked.
				Communication.Result result = sendCommands(commands, settings.getPortName(), settings.getPortSettings(),10000,context);
				if (result != Communication.Result.Success){
					result = sendCommands(commands, settings.getPortName(), settings.getPortSettings(),10000,context);
				}
			}else{
				byte[] commands = PrinterFunctions.createFontStyleData(emulation,printDataRequest);
				Communication.Result result = sendCommands(commands, settings.getPortName(), settings.getPortSettings(),10000,context);
				if (result != Communication.Result.Success){
					result = sendCommands(commands, settings.getPortName(), settings.getPortSettings(),10000,context);
				}
			}
			// Pauses half a second after each job, so back-to-back segments from starPrint are
			// spaced apart.
			Thread.sleep(500);

		}
		catch (Exception e)
		{
			// Any exception, including one from building the commands, is reported only as false,
			// with no alert.
			return false;
		}
		return true;
	}

	/**
	 * Opens the Star port, refuses to write when the printer reports offline, writes the bytes,
	 * then reads status again to detect cover open, paper out or offline after the write. Any of
	 * these raises a StarIOPortException, whose message is shown in a dialog, and the result stays
	 * ErrorUnknown.
	 */
	public Communication.Result sendCommands(byte[] commands,String portName,String portSettings,int timeout,Context context){
		Communication.Result result = Communication.Result.ErrorUnknown;
		StarIOPort port = null;
		try {
			port = StarIOPort.getPort(portName,portSettings,timeout,context);
			// Sets the end-of-checked-block timeout on the port to 30 seconds.
			port.setEndCheckedBlockTimeoutMillis(30000);// 30000mS!!!
			StarPrinterStatus status = port.retreiveStatus();
			if (status.offline == true) {
				throw new StarIOPortException("La Impresora está Fuera de Línea");
			}
			port.writePort(commands,0,commands.length);
			status = port.retreiveStatus();
			if (status.coverOpen == true) {
				throw new StarIOPortException("La Tapa de la Impresora está Abierta");
			} else if (status.receiptPaperEmpty == true) {
				throw new StarIOPortException("No hay Papel en la Impresora");
			} else if (status.offline == true) {
				throw new StarIOPortException("Impresora fuera de Línea");
			}

			result = Communication.Result.Success;
		} catch (StarIOPortException e) {
			alerter(e.getMessage());
		} finally {
			// The port is released whether or not the write succeeded, and failures while
			// releasing are ignored, so the next job can open the port again.
			if (port != null) {
				try {
					StarIOPort.releasePort(port);
				} catch (StarIOPortException e) {
				}
			}
		}
		return result;
	}

	/**
	 * Turns a Communication result into a Spanish status message and shows it in a dialog.
	 * Unlisted results fall to the default message.
	 */
	private final Communication.SendCallback mCallback = new Communication.SendCallback() {
		@Override
		public void onStatus(boolean result, Communication.Result communicateResult) {
			String msg;
			switch (communicateResult) {
				case Success:
					msg = "Operación Exitosa!";
					break;
				case ErrorOpenPort:
					msg = "Fallo al abrir el Puerto (openPort)";
					break;
				case ErrorBeginCheckedBlock:
					msg = "Impresora Fuera de Línea (beginCheckedBlock)";
					break;
				case ErrorEndCheckedBlock:
					msg = "Impresora Fuera de Línea (endCheckedBlock)";
					break;
				case ErrorReadPort:
					msg = "Error al Leer el Puerto (readPort)";
					break;
				case ErrorWritePort:
					msg = "Error al escribir en el Puerto (writePort)";
					break;
				default:
					msg = "Error Desconocido";
					break;
			}
			alerter(msg);
		}
	};

	//##############################		EPSON INTEGRACION !	 #############################

	private void epsonPrint(String printData){
		try {

			// Uses the RFCOMM socket opened by connectPrinter, so this path only prints after that
			// connection has finished.
			OutputStream mOutputStream	=	this.mBluetoothSocket.getOutputStream();
			// The text is written with the platform default charset.
			mOutputStream.write(printData.getBytes());

			// Two fixed three-byte command sequences follow the text. Each value is reduced to its
			// lowest byte through lowByte.
			mOutputStream.write(lowByte(29));
			mOutputStream.write(lowByte(104));
			mOutputStream.write(lowByte(162));

			mOutputStream.write(lowByte(29));
			mOutputStream.write(lowByte(119));
			mOutputStream.write(lowByte(2));

		} catch (Exception e) {

			// Write failures are only logged; the page gets no report.
			Log.e("MainActivity", "Exe ", e);
		}
	}

	/**
	 * Wraps text in a request that always asks for a cut and carries the paper size from
	 * preferences.
	 */
	private PrintDataRequest printRequest(String printData){
		PrintDataRequest printDataRequest = new PrintDataRequest();
		printDataRequest.setIncludeCut(true);
		printDataRequest.setPrintData(printData);
		printDataRequest.setPaperSize(bPaperSize);
		return printDataRequest;

	}

	@Override
	protected void onStart() {
		super.onStart();
		// With the internet check enabled and the ping failing, the only way out is a
		// non-cancelable dialog that ends the process.
		if (!isOnlineNet()) {
			final android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(this);
			alertDialogBuilder.setMessage("NO HAY Conexión de Internet !. Revise la conexión y pruebe de nuevo").setTitle("Atención!!").setCancelable(false)
					.setNeutralButton("Aceptar", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
							finish();
							System.exit(0);
						}
					});
			final android.app.AlertDialog alert = alertDialogBuilder.create();
			alert.show();
		} else {
			enableBarcodeReader();
			// Without a Bluetooth printer the page loads at once. Otherwise setBluetooth loads it
			// only after the printer connects.
			if(!bBluetooth && !bEpsonprint) setBrowser(sURL);
			else setBluetooth();
		}
	}

	//##############################		STAR BARCODE READER !	 #############################

	private boolean bReader = true;
	private StarIoExtManager mStarIoExtManager;

	/**
	 * Waits half a second, attaches the listener, and connects only when the reader is not already
	 * connected, so calling this again on each onStart does not reconnect.
	 */
	private void enableBarcodeReader() {
		if (bReader) {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			mStarIoExtManager.setListener(mStarIoExtManagerListener);
			if (mStarIoExtManager.getBarcodeReaderConnectStatus() != StarIoExtManager.BarcodeReaderStatus.Connect) {
				mStarIoExtManager.connect(this);
			}
		}
	}

	/**
	 * Shows the WebView and loads the configured URL; load exceptions are only printed.
	 */
	void setBrowser(String sURL)
	{
		mWebView.setVisibility(View.VISIBLE);
		Toast.makeText(context, "Cargando...",Toast.LENGTH_SHORT).show();
		try
		{
			mWebView.loadUrl(sURL);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * A WebViewClient variant that shows a toast on HTTP authentication requests and cancels every
	 * SSL error. The WebView set up in onCreate uses a different anonymous client.
	 */
	public class myWebViewClient extends WebViewClient {



		@Override
		public void onReceivedHttpAuthRequest(WebView view,HttpAuthHandler handler,String host, String realm) {

			Toast.makeText(context,"Error al cargar la página!", Toast.LENGTH_SHORT).show();

		}
		@Override
		public void onPageFinished(WebView view, String url) {
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			handler.cancel();
		}
	}
	@Override
	public void onDialogResult(String tag, Intent data) {

		if(!bReader) return;

		int position = 0;

		switch (tag) {
			case OPEN_FAILURE_DIALOG:

				position = 0;
				break;

			default:
				return;
		}

		if (position == 0) {

			alerter("Revise el Dispositivo. (Corriente y Emparejamiento Bluetooth)\nLuego Presione el Botón de Refrescar.");
		}
	}

	@Override
	public void onConnected(ConnectResult connectResult) {

		if(!bReader) return;

		if (connectResult == ConnectResult.Failure) {
			mStarIoExtManager.disconnect(this);

			alerter("Fallo al Abrir el Puerto.");

		}

	}

	@Override
	public void onDisconnected() {

	}

	private void NoRefresh() {
		Refresh = false;
	}

	/**
	 * Shared completion for every SDK query. Success passes the SDK JSON to the page unchanged;
	 * failure passes "code-message", for example 12 and "Timeout" become "12-Timeout".
	 */
	final SDK.OperationCompletion callback = new SDK.OperationCompletion() {
		@Override
		public void onOperationCompletion(String jsonResponse) {
			EnviarInfoCredomatic(jsonResponse);
		}

		@Override
		public void onOperationFailed(int errorCode, String errorMessage) {
			EnviarInfoCredomatic(errorCode+"-"+errorMessage);
			System.err.println(errorCode+" "+errorMessage);
		}
	};


	public void GetInfoByReference(int number){
		miPosSDK.retrievePaymentInfoForExternalReferenceNumber(number, callback);
	}

	public void GetInfoByOperationID(int OperationID){
		miPosSDK.retrievePaymentInfoForOperationID(OperationID, callback);
	}

	/**
	 * Starts the SDK payment screen. Its result comes back in onActivityResult under PAYMENT_CODE.
	 */
	public void Pago_MiPos(double monto, String descripcion){
		miPosSDK.makePayment(this,monto,descripcion, PAYMENT_CODE, CURRENCY_NUMBER);
	}

	public void Pago_MiPos(double monto, String descripcion, int referencia){
		miPosSDK.makePayment(this,monto,descripcion, PAYMENT_CODE, CURRENCY_NUMBER,referencia);
	}

	public void Refund_MiPos(String noOperacion, boolean montoParcial){
		// The operation number arrives as text and is parsed here, so non-numeric input throws
		// NumberFormatException.
		miPosSDK.makeRefund(this, REFUND_CODE, montoParcial, Integer.parseInt(noOperacion));
	}

	public void SendCredomaticRecip(int OperationID, String mail) {
		miPosSDK.sendReceiptForOperationId(OperationID, mail, callback);
	}

	public void GetBatchInfo(){
		miPosSDK.retrieveBatchInformation(callback);
	}

	/**
	 * Closes the batch with the given ID; the overload without an argument closes all batches.
	 */
	public void CloseBatche(int BtchID){
		miPosSDK.closeBatch(BtchID, callback);
	}

	public void CloseBatche(){
		miPosSDK.closeAllBatchs(callback);
	}

	/**
	 * Writes one line to the Sunmi customer display; failures are only logged.
	 */
	void DisplaySUNMI_T1(String TextDisplay){
		try {
			AidUtil.getInstance().printTextLCD(TextDisplay);
		} catch (Exception e) {
			Log.e("Sunmi","no tiene Impresora en display Sunmi");
			e.printStackTrace();
		}
	}

	void DisplaySUNMI_T1(final String Arriba, final String Abajo){
		try {
			AidUtil.getInstance().printDoubleTextLCD(Arriba,Abajo);
		} catch (Exception e) {
			Log.e("Sunmi","no tiene Impresora en display Sunmi");
			e.printStackTrace();
		}
	}

	/**
	 * Used by print in Sunmi mode: it prints at size 19, always opens the cash box, then shows
	 * GRACIAS on the display, all only when the Sunmi service is marked available.
	 */
	void printSUNMI_T1(String mText) {
		try {
			if (baseApp.isAidl()) {
				AidUtil.getInstance().printText(mText, 19, false, false);
				AidUtil.getInstance().AbrirCaja();
				AidUtil.getInstance().printTextLCD("GRACIAS");
			}
		} catch (Exception e) {
			Log.e("Sunmi","error en prosedimiento PrintSUNMI_T1 seguramente el dispositivo no es Sunmi");
			e.printStackTrace();
		}

	}

	void soloPrintSUNMI_T1(String mText) {
		try {
			if (baseApp.isAidl()) {
				AidUtil.getInstance().printText(mText, 19, false, false);
			}
		} catch (Exception e) {
			Log.e("Sunmi","error en prosedimiento PrintSUNMI_T1 seguramente el dispositivo no es Sunmi");
			e.printStackTrace();
		}
	}

	/**
	 * Variant driven by page messages: the display text is shown only when non-empty, and the cash
	 * box opens only when the drawer flag ends with "SI".
	 */
	void PrintSUNMI_T1(final String mText, final String gabeta, final String DisplayText) {
		try {
			if (baseApp.isAidl()) {
				AidUtil.getInstance().printText(mText, 19, false, false);
				if(!DisplayText.isEmpty()) {
					AidUtil.getInstance().printTextLCD(DisplayText);
				}
				if(gabeta.endsWith("SI")) {
					AidUtil.getInstance().AbrirCaja();
				}
			}
		} catch (Exception e) {
			Log.e("Sunmi","error en prosedimiento PrintSUNMI_T1 seguramente el dispositivo no es Sunmi");
			e.printStackTrace();
		}

	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The Bixolon printer exists only in Bluetooth mode, so only that mode disconnects it
		// here.
		if(bBluetooth) mBixolonPrinter.disconnect();
	}

	@Override
	public void onBackPressed() {
		final android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(MainActivity.this);
		alertDialogBuilder.setCancelable(false);
		alertDialogBuilder.setMessage("¿Desea salirse del programa?");
		alertDialogBuilder.setPositiveButton("Si",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
						System.exit(0);
					}
				});

		alertDialogBuilder.setNegativeButton("No",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
										int which) {
						dialog.cancel();
					}
				});
		final android.app.AlertDialog alert = alertDialogBuilder.create();
		alert.show();
	}
	void setBluetooth() {

		// Without a Bluetooth adapter, Yes just closes the dialog and the page is not loaded,
		// while No ends the process.
		if (mBluetoothAdapter == null) {
			// Device does not support Bluetooth
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setTitle("BlueTooth NO EXISTE !")
					.setMessage("¿Desea Continuar?")
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
						}


					})
					.setNegativeButton("No", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
							System.exit(0);
						}
					})
					.show();

		} else {
			if (!mBluetoothAdapter.isEnabled()) {
				Toast.makeText(context, "Encendiendo BlueTooth!", Toast.LENGTH_LONG).show();
				// Turns the adapter on directly, then waits 5 seconds on the calling thread before
				// checking again whether it came up.
				mBluetoothAdapter.enable();
				try {
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			if (mBluetoothAdapter.isEnabled() == false) {
				Toast.makeText(context, "BlueTooth Apagado!", Toast.LENGTH_LONG).show();
			} else {
				// A connection that is already up is not opened again.
				if (!mIsConnected) connectPrinter();
			}
		}

	}

	void connectPrinter() {
		if(bBluetooth) {
			// The Bixolon path looks up paired printers; the answer arrives in mHandler as
			// MESSAGE_BLUETOOTH_DEVICE_SET, and the rest of the connection continues from there.
			mBixolonPrinter = new BixolonPrinter(this, mHandler, null);
			mBixolonPrinter.findBluetoothPrinters();
		}
		else if(bEpsonprint) {
			if (this.mBluetoothAdapter == null) {
				Toast.makeText(this, "Message1", Toast.LENGTH_SHORT).show();
			} else if (!this.mBluetoothAdapter.isEnabled()) {
				// The enable request comes back in onActivityResult under REQUEST_ENABLE_BT, and
				// no new connection attempt starts from here.
				Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				this.startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
			} else {
				String mDeviceAddress = this.sMAC;
				this.mBluetoothDevice = this.mBluetoothAdapter.getRemoteDevice(mDeviceAddress);
				// The socket connection blocks, so it runs on its own thread. Discovery is
				// canceled before connect because an active scan slows RFCOMM connections.
				Thread mBlutoothConnectThread = new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							mBluetoothSocket = MainActivity.this.mBluetoothDevice.createRfcommSocketToServiceRecord(MainActivity.this.applicationUUID);
							MainActivity.this.mBluetoothAdapter.cancelDiscovery();
							mBluetoothSocket.connect();
							mHandler.sendEmptyMessage(0);
							beepReady();
							MainActivity.this.mIsConnected = true;
							// The WebView must be touched on the UI thread, so the page load is
							// posted there once the socket is connected.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									setBrowser(sURL);
								}
							});
						} catch (IOException eConnectException) {
							Log.d("TAG", "CouldNotConnectToSocket", eConnectException);
							// On failure the socket is closed and mIsConnected stays false, so a
							// later setBluetooth tries again.
							MainActivity.this.closeSocket(MainActivity.this.mBluetoothSocket);
						}
					}
				}, String.valueOf(this));
				mBlutoothConnectThread.start();
			}
		}
	}

	/**
	 * Receives Bixolon printer events on the thread that created it, the UI thread here. Handled
	 * codes return true; unknown codes return false.
	 */
	private final Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {

			switch (msg.what) {
				case BixolonPrinter.MESSAGE_STATE_CHANGE:
					switch (msg.arg1) {
						// On a lost or failed connection the page is hidden, so nothing can be
						// sent to a printer that is not there.
						case BixolonPrinter.STATE_NONE:
							beepError();
							Toast.makeText(context, "NO CONECTADO!", Toast.LENGTH_LONG).show();
							mTxt.setText("IMPRESORA NO PUDO CONECTARSE !!");
							mWebView.setVisibility(View.GONE);
							mIsConnected = false;
							invalidateOptionsMenu();
							break;
						case BixolonPrinter.STATE_CONNECTING:
							Toast.makeText(context, "Conectando Impresora...", Toast.LENGTH_SHORT).show();
							break;
						case BixolonPrinter.STATE_CONNECTED:
							beepReady();
							mIsConnected = true;
							// The page is loaded only once the printer reports connected.
							setBrowser(sURL);
							break;
					}
					return true;
				case BixolonPrinter.MESSAGE_READ:
					dispatchMessage(msg);
					return true;
				case 3:
					Toast.makeText(getApplicationContext(), "Mensaje inesperado!", Toast.LENGTH_LONG).show();
					return true;
				case 4:

					return true;
				case 5:
					// The message text comes from the "toast" string in the message's data bundle.
					mMensaje = msg.getData().getString("toast");
					Toast.makeText(getApplicationContext(), mMensaje, Toast.LENGTH_LONG).show();
					return true;
				case BixolonPrinter.MESSAGE_BLUETOOTH_DEVICE_SET:
					if (msg.obj == null) {
						Toast.makeText(getApplicationContext(), "No paired device", Toast.LENGTH_LONG).show();
					} else {
						@SuppressWarnings("unchecked")
						Set<BluetoothDevice> pairedDevices = (Set<BluetoothDevice>) msg.obj;
						// Connects automatically only when exactly one device is paired. Any other
						// count gets the "more than one printer" toast and no connection.
						if (pairedDevices.size() == 1) {
							String address = "";
							for (BluetoothDevice device : pairedDevices)
								address = device.getAddress();
							mBixolonPrinter.connect(address);
						} else {
							Toast.makeText(getApplicationContext(), "Hay mas de una impresora apareada!", Toast.LENGTH_LONG).show();
						}
					}
					return true;
				case BixolonPrinter.MESSAGE_PRINT_COMPLETE:
					Toast.makeText(getApplicationContext(), "Complete to print", Toast.LENGTH_LONG).show();
					return true;
				case 9:
					Toast.makeText(getApplicationContext(), "Complete to process bitmap.", Toast.LENGTH_LONG).show();
					return true;
				case 10:

					return true;
				case 11:

					return true;
				case 12:

					return true;
				case 13:
					Toast.makeText(getApplicationContext(), "Invalid argument", Toast.LENGTH_LONG).show();
					return true;
				case 14:
					Toast.makeText(getApplicationContext(), "Out of memory", Toast.LENGTH_LONG).show();
					return true;
				case 15:
					Toast.makeText(getApplicationContext(), "NV memory capacity error", Toast.LENGTH_LONG).show();
					return true;
				case MESSAGE_END_WORK:

					return true;
				case MESSAGE_START_WORK:

					return true;
			}
			return false;
		}

	});

	/**
	 * Handles Bixolon read results by process type: printer status bits, a magnetic-stripe swipe,
	 * or the reply to an MSR-mode request.
	 */
	private void dispatchMessage(Message msg) {
		switch (msg.arg1) {
			case BixolonPrinter.PROCESS_GET_STATUS:
				if (msg.arg2 == 0) {
					Toast.makeText(getApplicationContext(), "No error", Toast.LENGTH_LONG).show();
				} else {
					StringBuffer buffer = new StringBuffer();
					// Status bits: 0x04 means cover open, and both 0x20 and 0x40 must be set for
					// paper out. For example, arg2 0x64 shows both lines, while 0x24 shows only
					// the cover line.
					if ((msg.arg2 & 4) == 4) {
						buffer.append("Tapa abierta.\n");
					}
					if ((msg.arg2 & 0x60) == 0x60) {
						buffer.append("Sensor de Papel: No hay papel.\n");
					}
					Toast.makeText(getApplicationContext(), buffer.toString(), Toast.LENGTH_LONG).show();
				}
				break;
			case BixolonPrinter.PROCESS_MSR_TRACK:
				Intent intent = new Intent();
				intent.setAction(ACTION_GET_MSR_TRACK_DATA);
				// The whole data bundle is forwarded so mReceiver can read both tracks by the
				// Bixolon keys.
				intent.putExtra(EXTRA_NAME_MSR_TRACK_DATA, msg.getData());
				sendBroadcast(intent);
				break;
			case BixolonPrinter.PROCESS_GET_MSR_MODE:
				IntentFilter filter = new IntentFilter();
				filter.addAction(ACTION_GET_MSR_TRACK_DATA);
				// From API 33 on, a receiver registered at runtime must state whether it is
				// exported. Here it is kept not exported, since only this app sends the action.
				if (android.os.Build.VERSION.SDK_INT >= 33) registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
				else registerReceiver(mReceiver, filter);
				break;
		}
	}

	/**
	 * Stores the raw tracks and, only when track 1 is present, converts both after a 100 ms delay
	 * on this thread's looper and passes them to the page through changeCard.
	 */
	BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(ACTION_GET_MSR_TRACK_DATA)) {
				Bundle trackData = intent.getBundleExtra(EXTRA_NAME_MSR_TRACK_DATA);
				mTrack1Data = trackData.getByteArray(BixolonPrinter.KEY_STRING_MSR_TRACK1);
				mTrack2Data = trackData.getByteArray(BixolonPrinter.KEY_STRING_MSR_TRACK2);
				if (mTrack1Data != null) {
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							mTrack1 = new String(mTrack1Data);
							mTrack2 = new String(mTrack2Data);
							changeCard(mTrack1, mTrack2);
						}
					}, 100);
				}
			}
		}
	};

	void beepError(){
		// Each beep creates a new tone generator at full volume (100) on the notification stream.
		ToneGenerator toneGenerator = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 100);
		toneGenerator.startTone(ToneGenerator.TONE_PROP_NACK);
	}

	void beepReady(){
		ToneGenerator toneGenerator = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 100);
		toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP2);
	}

	void beepSwap(){
		ToneGenerator toneGenerator = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 100);
		toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP);
	}

	/**
	 * Expects a comma-separated command whose fields 1 to 3 are barcode data, size and height. For
	 * example "printBarCode(),12345,3,100" prints 12345 at size 3 and height 100. Fewer fields
	 * throw ArrayIndexOutOfBoundsException.
	 */
	void printBarCode(String mText){
		String[] data = mText.split(",");
		String barcode = data[1];
		int size = Integer.parseInt(data[2]);
		int h = Integer.parseInt(data[3]);
		mBixolonPrinter.print1dBarcode(barcode, 67, 0, size, h, 2, true);
		mBixolonPrinter.lineFeed(1, false);
	}

	void readMode(){
		mBixolonPrinter.getMsrMode();
	}

	/**
	 * Returns 1 when the Star printer's drawer switch reports open, 0 when it is closed or the
	 * drawer option is off, and -1 after showing an error when the port cannot be read. Callers
	 * print only on 0.
	 */
	Integer gavetaAbierta()
	{
		if (!bStardrawer) return 0;
		Integer gabeta = 0;
		StarIOPort port = null;
		try
		{
			PrinterSetting settings = new PrinterSetting(context);
			port = StarIOPort.getPort(settings.getPortName(),settings.getPortSettings(),10000,this);
			StarPrinterStatus status = port.retreiveStatus();
			if (status.compulsionSwitch == true) gabeta = 1;
			else gabeta = 0;
		}
		catch(StarIOPortException e)
		{
			alerter(e.getMessage());
			// The finally block below still releases the port before this -1 is returned.
			return -1;
		}
		finally
		{
			if (port != null) {
				try {
					StarIOPort.releasePort(port);
				} catch (StarIOPortException e) {
				}
			}
		}
		return gabeta;
	}

	/**
	 * Exactly one backend handles each job, in priority order Star, Epson, Sunmi, Bixolon. A
	 * Bixolon failure is only printed to the stack trace.
	 */
	void print(String mText){
		if (bStarprint){
			starPrint(mText);
		} else
		if (bEpsonprint){
			epsonPrint(mText);
		} else
		if(bSunmiT1){
			printSUNMI_T1(mText);
		}
		else {
			try {
				mBixolonPrinter.setSingleByteFont(2);
				mBixolonPrinter.printText(mText, 0, 1, 0, false);
				mBixolonPrinter.lineFeed(3, false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	void printError(String mText){
		mBixolonPrinter.printText(mText, 0, 1, 0, false);
	}

	public void changeCard(String track1, String track2) {
		String track = "%" + track1;
		// Builds the swipe string the page expects: "%"+track1+"_ñ"+track2+"_" with ^ changed to &
		// and = to ¿. For example, track1 "B4111^DOE" and track2 "4111=25" give
		// "%B4111&DOE_ñ4111¿25_".
		track = (track + "_ñ" + track2 + "_").replace("^", "&").replace("=", "¿");
		// Fills the page's 'track' field, then clicks 'enviar'. The two loads run in order, so the
		// form is submitted with the value already set.
		mWebView.loadUrl("javascript: var y = document.getElementById('track').value = '" + escapeJs(track) + "'");
		mWebView.loadUrl("javascript: var z = document.getElementById('enviar').click()");
	}

	/**
	 * Methods here are called by page script on a WebView background thread, so any work that
	 * touches the WebView is posted to the UI thread.
	 */
	public class JavaScriptInterface {
		Context mContext;

		/** Instantiate the interface and set the context */
		JavaScriptInterface(Context c) {
			mContext = c;
		}

		@JavascriptInterface
		public void getDummy() {
			MainActivity.this.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					mWebView.loadUrl("javascript:document.getElementById('ip_password').value = '"+sIP+"'");
				}
			});
		}

		@JavascriptInterface
		public void SendInfoTransactionCredomatic() {
			MainActivity.this.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					mWebView.loadUrl("javascript:document.getElementById('ip_password').value = '"+sIP+"'");
				}
			});
		}


		@JavascriptInterface
		public void setResult(String data) {
			// Runs print on the calling JavaScript thread, not the UI thread.
			print(data);
		}

		@JavascriptInterface
		public void getTarjeta() {
			// The MSR mode reply reaches dispatchMessage, which registers mReceiver for the next
			// card swipe.
			mBixolonPrinter.getMsrMode();
			MainActivity.this.runOnUiThread(new Runnable() {

				@Override
				public void run() {
				}
			});
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	void logging(){
		// LoginActivity opens a different screen based on ActivityToOpen: 0 from the settings
		// item, 1 for port search, 2 for Bluetooth settings.
		Intent intent = new Intent(this, LoginActivity.class);
		intent.putExtra("ActivityToOpen", 0);
		startActivity(intent);
	}

	void portSearch(){
		Intent intent = new Intent(this, LoginActivity.class);
		intent.putExtra("ActivityToOpen", 1);
		startActivityForResult(intent, 0);
	}

	void bluetoothSettings(){
		Intent intent = new Intent(this, LoginActivity.class);
		intent.putExtra("ActivityToOpen", 2);
		startActivityForResult(intent, 0);
	}


	void message(){
		Intent intent = new Intent(this, MessageActivity.class);
		intent.putExtra("URL",sURL);
		intent.putExtra("IP",sIP);
		startActivity(intent);
	}

	void settings(){
		Intent intent = new Intent(this, SettingsActivity.class);
		startActivity(intent);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// Several items end the process right after starting another screen, so settings take
		// effect when the app is opened again.
		if (id == R.id.action_settings) {
			logging();
			finish();
			System.exit(0);

		} else if (id == R.id.action_message) {
			message();
			return true;
		}else if (id == R.id.port_search) {
			portSearch();
			System.exit(0);

		}
		else if (id == R.id.bluetooth_settings) {
			bluetoothSettings();
			System.exit(0);

		} else if (id == R.id.action_exit) {
			finish();
			System.exit(0);
			return true;
		} else if (id == R.id.action_back) {
			mWebView.goBack();
			return true;
		} else if (id == R.id.action_cache) {
			mWebView.clearCache(true);
			finish();
			System.exit(0);
			return true;
		}else if (id == R.id.action_test) {
			// Test print: checks the drawer first, prints the sample ticket only when it is
			// closed, then opens the drawer.
			Integer gabeta = gavetaAbierta();
			if(gabeta == 1) alerter("Gaveta está abierta. NO se puede imprimir !");
			else if(gabeta==0) {
				print(sTiquete);
				openDrawer();
			}
			else alerter("ERROR !!, al obtener el estado de la gaveta");
			return  true;
		} else if (id == R.id.action_reload) {
			// In Bixolon mode the page is reloaded only while the printer is connected.
			if (bBluetooth) {
				if (mIsConnected) setBrowser(sURL);
				else
					Toast.makeText(context, "Impresora NO Conectada !. No se puede recargar", Toast.LENGTH_LONG).show();
			} else {
				setBrowser(sURL);
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Returns true without any check when the internet preference is off. Otherwise it runs one
	 * blocking ping and treats exit status 0 as online; any exception counts as offline.
	 */
	public Boolean isOnlineNet() {

		try {
			if(!bUsaInternet) return true;
			Process p = Runtime.getRuntime().exec("ping -c 1 www.google.com.gt");

			int val           = p.waitFor();
			boolean reachable = (val == 0);
			return reachable;

		} catch (Exception e) {

			e.printStackTrace();
		}
		return false;
	}
	private final StarIoExtManagerListener mStarIoExtManagerListener =
			new StarIoExtManagerListener() {

				@Override
				public void onBarcodeDataReceive(byte[] data) {
					// Reader data can arrive as several lines. They are split on newlines and
					// joined back without them into one barcode.
					String mResponse = new String(data);
					String[] barcodeDataArray = mResponse.split("\n");
					webViewWrite(barcodeDataArray);
				}
				@Override
				public void onBarcodeReaderImpossible() {
				}

				@Override
				public void onBarcodeReaderConnect() {
				}

				@Override
				public void onBarcodeReaderDisconnect() {
					alerter("Lector de Código de Barras Desconectado.");
				}

				@Override
				public void onAccessoryConnectSuccess() {
					alerter("Conexión de Accesorio Exitosa!");

				}

				@Override
				public void onAccessoryConnectFailure() {
					alerter("Conexión de Accesorio Fallida.");
				}

				@Override
				public void onAccessoryDisconnect() {
					alerter("Accesorio Desconectado.");
				}
			};

	/**
	 * Writes the barcode into the page's search box, then sends an Enter key down to the WebView
	 * so the page runs its search.
	 */
	private void webViewWrite(String[] barcodeDataArray) {
		final StringBuilder sb = new StringBuilder();
		for (String barcodeData : barcodeDataArray) {
			sb.append(barcodeData);
		}
		final String barcode = sb.toString();
		mWebView.loadUrl("javascript:var x = document.getElementById('menu-input-buscar-por').value = '" + escapeJs(barcode) + "';");
		KeyEvent key = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER);
		mWebView.dispatchKeyEvent(key);
	}

	// Escapes a value so it can be placed inside a single-quoted JavaScript string
	private static String escapeJs(String value) {
		// Backslashes are doubled first; otherwise the backslashes added for quotes and newlines
		// would be doubled again. For example it's becomes it\'s. A null value becomes the text
		// null.
		if (value == null) return "null";
		return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
	}

	private void alerter(String m){
		dialogo(m);
	}
	private static final String OPEN_FAILURE_DIALOG = "OpenFailureDialog";

	/**
	 * No-op when the Star drawer option is off. Otherwise it sends the Star drawer command on
	 * peripheral channel 1 and also asks the Sunmi service to open its cash box.
	 */
	private void openDrawer() {
		if(!bStardrawer) return;
		PrinterSetting settings = new PrinterSetting(MainActivity.this);
		StarIoExt.Emulation emulation = settings.getEmulation();
		ICommandBuilder.PeripheralChannel channel = ICommandBuilder.PeripheralChannel.No1;
		byte[] commands = CashDrawerFunctions.createData(emulation, channel);
		sendCommands(commands, settings.getPortName(), settings.getPortSettings(),10000,this);
		AidUtil.getInstance().AbrirCaja();
	}

	/**
	 * ByteBuffer is big-endian, so index 3 holds the least significant byte. For example 162 gives
	 * bytes 00 00 00 A2 and returns (byte)0xA2, which is -94. Each byte is also printed to
	 * standard output in hex.
	 */
	public static byte lowByte(int value) {
		byte[] b = ByteBuffer.allocate(4).putInt(value).array();
		for (int k = 0; k < b.length; k++) {
			System.out.println("Selva " + " [" + k + "] = " + "0x" + UnicodeFormatter.byteToHex(b[k]));
		}
		return b[3];
	}

	public byte[] sel(int val) {
		ByteBuffer buffer = ByteBuffer.allocate(2);
		buffer.putInt(val);
		buffer.flip();
		return buffer.array();
	}

	/**
	 * Closes the given socket and only logs an IOException from the close.
	 */
	private void closeSocket(BluetoothSocket nOpenSocket)
	{
		try
		{
			nOpenSocket.close();
			Log.d("TAG", "SocketClosed");
		}
		catch (IOException ex)
		{
			Log.d("TAG", "CouldNotCloseSocket");
		}
	}

	/**
	 * Logs the name and address of each paired device.
	 */
	private  void ListPairedDevices(){
		Set<BluetoothDevice> mPairedDevices = mBluetoothAdapter.getBondedDevices();
		if (mPairedDevices.size() > 0) {
			for (BluetoothDevice mDevice : mPairedDevices) {
				Log.v("TAG", "PairedDevices: " + mDevice.getName() + "  " + mDevice.getAddress());
			}
		}
	}

	@Override
	public void onActivityResult(int mRequestCode, int mResultCode,
								 Intent mDataIntent) {
		super.onActivityResult(mRequestCode, mResultCode, mDataIntent);
		String Datos = "";
		// An error code and message in the result become "code-message", for example 5 and
		// "Cancelado" give "5-Cancelado". This string stays empty when either extra is missing.
		if (mDataIntent != null && mDataIntent.hasExtra("error_code") && mDataIntent.hasExtra("error_message")) {
			int errorCode = mDataIntent.getIntExtra("error_code", 0);
			String errorMessage = mDataIntent.getStringExtra("error_message");
			Datos = errorCode + "-" + errorMessage;
		}

		switch (mRequestCode) {


			case REQUEST_CONNECT_DEVICE:

				if (mResultCode == Activity.RESULT_OK) {

					Bundle mExtra = mDataIntent.getExtras();
					String mDeviceAddress = mExtra.getString("DeviceAddress");
					mDeviceAddress = "00:11:22:33:44:55";
					Log.v(TAG, "Coming incoming address " + mDeviceAddress);
					mBluetoothDevice = mBluetoothAdapter.getRemoteDevice(mDeviceAddress);
					Thread mBlutoothConnectThread = new Thread(String.valueOf(this));
					mBlutoothConnectThread.start();
				}
				break;
			case REFUND_CODE:
			case PAYMENT_CODE:
				// On success the raw SDK response string goes to the page. On any other result the
				// error text built above goes instead, which can be empty.
				if (mResultCode == Activity.RESULT_OK) {
					Datos = mDataIntent.getStringExtra("com.ixvaza.sdk_response");
					System.out.println("" + Datos);
					EnviarInfoCredomatic(Datos);
				} else EnviarInfoCredomatic(Datos);
				break;
		}
	}

	/**
	 * Passes the data to the page's respuestaMensajeriaCredomaticApp function, escaped so quotes
	 * or newlines cannot end the string literal.
	 */
	private void EnviarInfoCredomatic(String datos){
		try {
			mWebView.loadUrl("javascript:respuestaMensajeriaCredomaticApp('" + escapeJs(datos) + "')");
		}
		catch (Exception e)
		{
			Log.e("MipPos","Error al mandar informacion de credomatic a Script (credomatic-json) en el metodo (EnviarInfoCredomatic) con los datos:'"+datos+"'");
			e.printStackTrace();
		}
	}
	private String currentURL = "";

	////////////////////////// Webviews en consola ///////////////////////
	class MyChromeClient extends WebChromeClient {
		@Override
		public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
			if (message.equals("error!")) {
				new AlertDialog.Builder(MainActivity.this)
						.setTitle("Error !")
						.setMessage(message)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								result.confirm();
							}
						})
						.create()
						.show();
			}
			else
			{
				new AlertDialog.Builder(MainActivity.this)
						.setTitle("Alerta !")
						.setMessage(message)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								result.confirm();
							}
						})
						.create()
						.show();

			}
			return true;
		}

		@Override
		public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
			String Severity = consoleMessage.messageLevel().toString();
			String mensaje = consoleMessage.message();
			if(Severity.equals("LOG")) {
				if (mensajeria.isJson(mensaje)) {
					String tipo = mensajeria.tipoMensaje(mensaje);
					int accion = 8;
					// Maps the message type to an action number; unknown types get -1, which no
					// case below handles.
					switch (tipo) {
						case "GetInfoByreference":
							accion = 0;
							break;
						case "GetInfoByOperationID":
							accion = 1;
							break;
						case "EnviarRecivoMail":
							accion=2;
							break;
						case "impresion":
							accion=3;
							break;
						case "retrieveBatchInformation":
							accion=4;
							break;
						case "closeBatch":
							accion=5;
							break;
						case "Pago":
							accion=6;
							break;
						case "refund":
							accion=7;
							break;
						case "Display":
							accion=8;
							break;
						default:
							accion = -1;
							break;
					}
					switch (accion) {
						case 0://getreferencia
							Pago_miPos infopago = mensajeria.infoReferencia(mensaje);
							GetInfoByReference(infopago.getReferenciaInterna());
							break;
						case 1: //getoperationid
							Pago_miPos infopagoCredomatic = mensajeria.InfoOperationID(mensaje);
							GetInfoByOperationID(infopagoCredomatic.getOperationID());
							break;
						case 2: ///enviarcorreo
							Pago_miPos mailContents = mensajeria.Mail(mensaje);
							SendCredomaticRecip(mailContents.getOperationID(), mailContents.getEmailRecibo());
							break;
						case 3:///Imprimir
							Impresion ImpresionTexto = mensajeria.imprimir(mensaje);
							PrintSUNMI_T1(ImpresionTexto.getImpresionTexto(),ImpresionTexto.getGabeta(),ImpresionTexto.getDisplay());
							break;
						case 4:///retrieveBatchInformation
							GetBatchInfo();
							break;
						case 5: ///Cerrar Blote en especifico CloseBatche
							BatchCredomatic Batch = mensajeria.ClosebatchCredomatic(mensaje);
							// A batch ID of 0 closes all batches; any other ID closes only that
							// batch.
							if (Batch.getBatchID() == 0) CloseBatche();
							else CloseBatche(Batch.getBatchID());
							break;
						case 6: //realizar pago
							// Payment and refund first set the one-shot stop flag, so the next
							// resource load started while the SDK screen is open is stopped.
							NoRefresh();
							Pago_miPos pagocontentcredomatic = mensajeria.Pago_con_referencia(mensaje);
							Pago_MiPos(pagocontentcredomatic.getMonto(),
									pagocontentcredomatic.getDescripcion(),
									pagocontentcredomatic.getReferenciaInterna());
							break;
						case 7:
							NoRefresh();
							refund Refund = mensajeria.Refund(mensaje);
							Refund_MiPos(Refund.getCodigoOperacion(), Refund.isParcia());
							break;
						case 8:
							DisplaySunmiT1 mDisplay = mensajeria.Display(mensaje);
							// Big shows two lines on the Sunmi display, Small shows one, and any
							// other type shows nothing.
							if("Big".equals(mDisplay.getTipo())) DisplaySUNMI_T1(mDisplay.getMensaje1(),mDisplay.getMensaje2());
							else if("Small".equals(mDisplay.getTipo())) DisplaySUNMI_T1(mDisplay.getMensaje1());
							break;
					}
				} else {
					if (consoleMessage.message().equals("getDummy()")) {
						mWebView.loadUrl("javascript:var x = document.getElementById('ip_password').value = '" + sIP + "'");
					} else if (consoleMessage.message().equals("getTarjeta()")) {
						mBixolonPrinter.getMsrMode();
						MainActivity.this.runOnUiThread(new Runnable() {

							@Override
							public void run() {
							}
						});


					} else if (consoleMessage.message().contains("printBarCode()")) {
						printBarCode(consoleMessage.message());
					} else if (!consoleMessage.message().contains("error")) {
						String sStatus;
						final Integer gabeta = gavetaAbierta();
						if (gabeta == 0) {//Gaveta no abierta, impresión en curso
							print(consoleMessage.message());
							sStatus ="impreso";
						} else if (gabeta == 1) { //Gaveta abierta
							sStatus ="Gaveta está abierta. NO se puede imprimir !!";
						} else {
							alerter("ERROR !, al obtener el estado de la gaveta");
							sStatus = "ERROR !, al obtener el estado de la gaveta";
						}


					mWebView.loadUrl("javascript: var y = document.getElementById('status').value = '"+ sStatus +"'");

					}
				}
			}
			else if(Severity.equals("ERROR"))
			{
				// Viewport warnings are ignored, and in Sunmi mode script errors are never shown
				// as alerts.
				if (!consoleMessage.message().startsWith("Viewport"))	{
					if(!bSunmiT1) {
						alerter("MENSAJE:" + consoleMessage.message() + "FUENTE:" + consoleMessage.sourceId() + "NIVEL:" + consoleMessage.messageLevel().toString() + "LINEA:" + consoleMessage.lineNumber());
					}

				}
			}
			// Returning true keeps these messages out of the default WebView console log.
			return true;
		}
	}

	/**
	 * Shows a non-cancelable dialog with a single Continuar button that only closes it.
	 */
	private void dialogo(String mTexto){
		final android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(this);
		alertDialogBuilder.setCancelable(false);
		alertDialogBuilder.setMessage(mTexto);
		alertDialogBuilder.setCancelable(false);

		alertDialogBuilder.setPositiveButton("Continuar",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
										int which) {
						dialog.cancel();
					}

				});

		final android.app.AlertDialog alert = alertDialogBuilder.create();
		alert.show();

	}

	Mensajeria mensajeria;
	/**
	 * Computes the physical diagonal from pixels divided by densityDpi. For example 1200x1920 at
	 * 240 dpi is 5x8 inches, about 9.4, so it counts as a tablet; 720x1280 at 320 dpi is about 4.6
	 * inches, so it does not.
	 */
	public static boolean IsTablet(Context ctx) {
		Display display = ((Activity)ctx).getWindowManager()
				.getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);

		double dWidthInches = metrics.widthPixels / (double) metrics.densityDpi;
		double dHeightInches = metrics.heightPixels / (double) metrics.densityDpi;
		double dDiagonalInches = Math.sqrt(Math.pow(dWidthInches,  2) + Math.pow(dHeightInches, 2));
		return dDiagonalInches >= 7.0;
	}
}
