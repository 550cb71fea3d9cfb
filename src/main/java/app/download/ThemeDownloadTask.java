/*
 * Downloads and checks a config document, fetches and saves the theme document it references, and
 * for the multi fancy and ID photo editors also loads and checks the default design document.
 * loadConfig runs on the AsyncTask worker thread and records its outcome in downloadStatus, where
 * a negative value is an error code; finishDownload then runs on the UI thread. On success it
 * publishes config and theme to GlobalConfig, starts session upkeep, builds print options if none
 * exist and initializes the editor control before routing onward. On failure it shows a retry
 * dialog that asks a ConfigThemeHost context to start again.
 */
package app.download;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.zentalin.ilark.common.editor.GlobalConfig;
import com.zentalin.ilark.presentation.activities.fancy.ConfigDownAcitivity;

import app.model3.ApiResponse;
import app.model3.PrintOptionFlags;
import app.model3.PrintOptions;

import app.print.UrlUtils;
import app.print.BookTagUtils;
import app.print.SkinLookup;
import app.print.PrintOptionMapper;
import app.print.DateUtil;
import app.print.FileDownloader;
import app.print.PathConverter;
import app.print.ConnectionInfoHolder;

import app.network.ApiClient;
import app.network.SessionMaintainer;

import app.xml.ThemeXmlParser;
import app.xml.PrintConfigParser;
import app.xml.BelrarelParser2;
import app.xml.InvalidBelrarelException;

import app.config.AppConfig;
import app.config.SkinManifest;
import app.config.BookDocument;
import app.config.DownloadRecord;
import app.config.ResourceFile;
import app.config.Skin;

import app.download2.FileData;
import app.download2.DownloadInfo;

import app.exception.ConfigParseException;
import app.exception.NotBelrarelException;
import app.exception.PrintException;

import app.host.ConfigThemeHost;
import app.host.OpenCartHost;

import app.resources.Strings;

import app.belrarel.ResourceStorage;
import app.belrarel.ErrorMessages;
import app.belrarel.EditorTypes;

import app.dialog.AlertDialogs;

import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;

public class ThemeDownloadTask extends
		AsyncTask<String, Integer, Void> {

	// 0 이상이면 성공, 음수는 오류 코드
	public int downloadStatus;

	private Context context;
	private GlobalConfig globalConfig;

	private FileDownloader fileWriter;
	private ResourceStorage pathConfig;
	private ApiClient resourceLoader;

	private ArrayList writeTasks; // 다운로드 및 저장.

	private ArrayList downloads;

	private AppConfig configXml;
	private SkinManifest themeXml;
	/**
	 * Text shown in place of the mapped error message; it is set to a response lacking a config
	 * element or to the overwrite result's message.
	 */
	private String errorMessage;
    private BookDocument designDocument; // 본문 문서
    private Skin designXml; //본문 결과 정보
	private ProgressDialog progressDialog;

	private DateUtil helper;

	/**
	 * Last non-null response body, appended to the message for a -500 error.
	 */
	private String lastResponse;

	/**
	 * Sets up the helpers and a progress dialog that cannot be cancelled; onPreExecute shows it
	 * and finishDownload dismisses it.
	 */
	public ThemeDownloadTask(Context context, GlobalConfig globalConfig) {
		this.fileWriter = new FileDownloader();
		this.resourceLoader = new ApiClient();
		this.writeTasks = new ArrayList();
		this.downloads = new ArrayList();
		this.helper = new DateUtil();
		this.downloadStatus = 0;
		this.lastResponse = "";
		this.context = context;
		this.globalConfig = globalConfig;
		pathConfig = ResourceStorage.getInstance(context);
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(context.getResources().getString(
				Strings.load_config));
		progressDialog.setCancelable(false);
	}

	/**
	 * Runs on the worker thread and uses only params[0]; with no params the status stays 0, which
	 * finishDownload treats as success.
	 */
	protected Void loadConfig(String... params) {
		errorMessage = null;
		if (params != null && params.length > 0) {

			AlertDialog.Builder builder = new AlertDialog.Builder(context);

			try {

				String tt = "";
				// An address containing ".xml" is read as UTF-8 text; any other address goes
				// through get.
				if (params[0].indexOf(".xml") != -1) {
					tt = resourceLoader.read(params[0], "utf-8");
				} else {
					tt = resourceLoader.get(params[0]);
				}

				PrintConfigParser parser = null;
				if (tt != null) {
					lastResponse = tt;

					// A body containing a closing result tag is a server error reply, code -500,
					// and is later appended to the dialog text.
					if (tt.indexOf("</result>") != -1) {
						downloadStatus = -500;
						return null;
					}



					if (tt.length() > 0) {
						parser = new PrintConfigParser();
						// config.xml is queued here, but the write loop runs only after the editor
						// check below passes.
						FileData fileData = new FileData();
						fileData.setData(tt);
						fileData.setFileNme("config.xml");
						fileData.setWritePath(pathConfig.getAbsolute_dir_resRoot());
						writeTasks.add(fileData);

						try {

							// A response with no config element fails as -3001, and its raw text
							// is kept as the message to show.
							if (!tt.contains("<config")) {
								downloadStatus = -3001;
								errorMessage = tt;

								return null;
							}

							configXml = parser.parse(tt);

							if (configXml != null) {


                                // 안드로이드로 연결되는 Config 값을 오버라이딩 적용.
                                ApiResponse aresponse = null;
                                // Values from GlobalConfig's JSON string are applied over the
                                // parsed config; a non-zero result code aborts with -3001.
                                if (!TextUtils.isEmpty(globalConfig.getConfigJSON())) {
                                    aresponse = configXml.overwrite(globalConfig.getConfigJSON());
                                    if (aresponse.getResultCode() != 0) {
                                        downloadStatus = -3001;
                                        errorMessage = aresponse.getMsg();
                                        return null;
                                    }
                                }


								// The resource entries are read before the editor check here; the
								// skins and themes cdate values become path dates for
								// PathConverter, left empty when absent.
								ResourceFile themes_xml_file = configXml.getResource().getUrls().get("themesxml");
								DownloadRecord skin_file = configXml.getResource().getUrls().get("skins");
								DownloadRecord theme_file = configXml.getResource().getUrls().get("themes");

								String themes_path_date = "";
								String skin_path_date = "";

								if (skin_file != null &&
										(skin_file.getCdate() != null)) {
									skin_path_date = skin_file.getCdate();
								}

								if (theme_file != null &&
										(theme_file.getCdate() != null)) {
									themes_path_date = theme_file.getCdate();
								}

								// config.xml 값 불러오기 성공. 파라미터로 입력된 에디터 번호와 비교

								try {
									// A config whose editor id differs from the editor number,
									// ignoring case, or has no editor or id at all, fails with
									// -3000.
									if (!configXml.getEditor().getId().equalsIgnoreCase(globalConfig.getEditorNum())) {
										downloadStatus = -3000;
										return null;
									}
								} catch (NullPointerException e) {
									downloadStatus = -3000;
									return null;
								}


								// A one-element list, so a missing themesxml entry is simply
								// skipped.
								ArrayList tmpListResoureFile = new ArrayList();
								tmpListResoureFile.add(themes_xml_file);

								for (Iterator i = tmpListResoureFile.iterator(); i
										.hasNext(); ) {

									ResourceFile item = (ResourceFile) i.next();

									if (item == null) {

										continue;

									}

									// The entry's cdate value is the address of the theme
									// document; it is trimmed and encoded first.
									String cdate = item.getCdate();

									if (cdate == null) {

										continue;
									}

									cdate = cdate.trim();
									cdate = UrlUtils.encode(cdate, "UTF-8");

									String themeString = "";

									if (cdate.indexOf(".xml") != -1) {
										themeString = resourceLoader.read(cdate, "utf-8");
									} else {
										themeString = resourceLoader.get(cdate);
									}

									if (themeString != null) {

										ThemeXmlParser tparser = new ThemeXmlParser();

										themeXml = tparser.parse(themeString);

										// A theme parse failure sets -600 without returning, so
										// the files are still written and the design step below
										// still runs, leaving the status negative.
										if (themeXml == null) {
											downloadStatus = -600;
											continue;
										}

										PathConverter.convertStaticPath(themeXml, themes_path_date, skin_path_date);

										String path = null;
										String fileName = null;

										if (item.getId().equalsIgnoreCase("themesxml")) {
											path = pathConfig.getAbsolute_dir_themes();
											fileName = "theme.xml";
										}

										if (path != null) {

											fileData = new FileData();
											fileData.setData(themeString);
											fileData.setFileNme(fileName);
											fileData.setWritePath(path);
											writeTasks.add(fileData);
										}
									}
								}

								// With no downloads and two queued files, progress goes (1, 2)
								// then (2, 2).
								int totalTask = downloads.size() + writeTasks.size();
								int taskCounter = 0;

								if (downloads.size() > 0) {
									for (Iterator iterator = downloads.iterator(); iterator
											.hasNext(); ) {
										DownloadInfo info = (DownloadInfo) iterator
												.next();
										URL url;
										try {
											url = new URL(info.getUrl());
											fileWriter.write(url,
													info.getLocalPath(),
													info.getFileName());
											taskCounter++;

											Integer[] status = {taskCounter, totalTask};
											publishProgress(status);

										} catch (MalformedURLException e) {
											// A bad URL sets -200 and skips only that entry.
											e.printStackTrace();
											downloadStatus = -200;
										}

									}
								}

								// file save(write)
								if (writeTasks.size() > 0) {
									for (Iterator iterator = writeTasks.iterator(); iterator
											.hasNext(); ) {
										fileData = (FileData) iterator
												.next();

										// Bytes come from the platform default charset.
										fileWriter.write(fileData.getData()
														.getBytes(), fileData
														.getWritePath(), fileData
														.getFileNme());

										taskCounter++;

										Integer[] status = {taskCounter, totalTask};
										publishProgress(status);
									}
								}

									// The design step runs only for the multi fancy and ID photo
									// editors, after both files are already on disk, so a design
									// failure here still leaves config.xml and theme.xml saved.
									if (globalConfig.getEditorNum().equalsIgnoreCase(EditorTypes.MULTI_FANCY_EDITOR) || globalConfig.getEditorNum().equalsIgnoreCase(EditorTypes.ID_PHOTO_EDITOR)) {
										Skin skin = SkinLookup.findDefaultDesign(configXml, themeXml);
										designXml = skin;
										String designPath = designXml.getXml(); //본문 무료 xml 기본 정보
										String file0 = resourceLoader.readXML(designPath);
										// An empty design document fails with -241.
										if (file0.length() < 1) {
											downloadStatus = -241; // 본문 파일을 확인 할 수 없습니다.
											return null;
										}
										// belrarel 로 반환.
										BelrarelParser2 belrarelParser = new BelrarelParser2(context);
										// Parser failures map to distinct codes: not-belrarel
										// -202, I/O or XML pull errors -244, PrintException -247,
										// invalid belrarel -248.
										try {
											designDocument = belrarelParser.parse(file0);

										} catch (NotBelrarelException e) {
											downloadStatus = -202;
											return null;
										} catch (IOException e) {
											downloadStatus = -244; // 업로드하신 문서를 확인할 수 없습니다.
											return null;
										} catch (XmlPullParserException e) {
											downloadStatus = -244; // 업로드하신 문서를 확인할 수 없습니다.
											return null;
										} catch (PrintException e) {
											e.printStackTrace();
											downloadStatus = -247;
											return null;
										} catch (InvalidBelrarelException e) {
											e.printStackTrace();
											downloadStatus = -248; // 업로드하신 문서를 확인할 수 없습니다.
											return null;
										}

										if (designDocument == null) {
											downloadStatus = -244;
											return null;
										}
										// Only the ID photo editor requires every group name in
										// the design to be defined; otherwise it fails with -246.
										if (globalConfig.getEditorNum().equalsIgnoreCase(EditorTypes.ID_PHOTO_EDITOR)) {
											if (BookTagUtils.existNotDefineGroupName(designDocument)) { // 그룹명 설정 오류
												downloadStatus = -246; // 본문 카테고리 설정 오류
												return null;
											}
										}
									}

							} else {

								// A null parse result logs the raw response and sets -601.
								Log.i("dev", "parse error url : " + tt);
								downloadStatus = -601;
							}

						} catch (ConfigParseException e) {
							e.printStackTrace();
							// A parse exception sets -300 and falls through to return null.
							downloadStatus = -300;
						}
					} else {

						downloadStatus = -1;
					}
				} else {

					downloadStatus = -1;
				}

			} catch (IOException e) {
				// Any IOException ends the run with -1, like a null or empty response.
				e.printStackTrace();
				downloadStatus = -1;
			}

		}
		return null;
	}

	/**
	 * Runs on the UI thread; a status of zero or above is success.
	 */
	protected void finishDownload(Void result) {
		super.onPostExecute(result);

		progressDialog.dismiss();

		if (downloadStatus > -1) {

			if (configXml != null) {
				try {
					// Starts session upkeep against the stored base URL; a NullPointerException
					// from this call chain is only printed, and setup continues.
					SessionMaintainer.startSessionMainTainTask(configXml, context, ConnectionInfoHolder.getmConnectionInfo().getBaseUrl());
				} catch (NullPointerException mne) {
					mne.printStackTrace();
				}
			}

			globalConfig.setConfigXMLObj(configXml);
			globalConfig.setThemeXMLObj(themeXml);


			// Print options are built once; parsePrintsPropertyOption reads the config set on
			// GlobalConfig just above, so that assignment must come first.
			if (globalConfig.getAllPrintOption() == null) {// 프린터 옵션 값.

				globalConfig.initPrintEditControl(context);

				PrintOptionFlags option_flags = PrintConfigParser.parsePrintsPropertyOption(globalConfig.getConfigXMLObj());
				globalConfig.setConfigXMLPrintsPropertyOptionObj(option_flags);

				PrintOptions poption = PrintOptionMapper.toPrintsOption(option_flags);
				globalConfig.setAllPrintOption(poption);

			}

			// A negative result from editor initialization shows a dialog whose button finishes
			// the Activity, and the method returns before routing, so the context must be an
			// Activity here.
			ApiResponse aresponse = globalConfig.getEditorControl().init();

			if (aresponse != null &&
					aresponse.getResultCode() < 0){

				AlertDialogs.resultDialog(context, aresponse.getMsg(), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						// 편집기 초기화에 실패하면 activity를 종료한다.
						((Activity)context).finish();

					}
				}).show();

				return;
			}


            // A new work sends 104 to a ConfigDownAcitivity context; otherwise the context is cast
            // to OpenCartHost without a check, so it must implement that interface.
            if (globalConfig.isNewwork()) {
                if (context instanceof ConfigDownAcitivity) {
                    ((ConfigDownAcitivity) context).taskResult(104);
                }

            } else {

                ((OpenCartHost) context).runOpenCartFileTask();
            }

		} else {
			// errorMessage wins; otherwise the status maps through ErrorMessages, with the server
			// reply appended for -500.
			String msg = null;
			if (errorMessage != null) {
				msg = errorMessage;
			} else {
				msg = ErrorMessages.getErrorMassage(downloadStatus);

				if (downloadStatus == -500) {
					msg += lastResponse;
				}


			}


			// Retry asks a ConfigThemeHost context to download the config URL again; any other
			// context does nothing.
			DialogInterface.OnClickListener retryListener = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					if (context instanceof ConfigThemeHost) {
						((ConfigThemeHost) context)
								.runConfigThemeDownload(globalConfig
										.getConfigXMLUrl());
					}

				}
			};

			AlertDialogs.retryDialog(context, msg, retryListener).show();
		}

	}

	@Override
	protected Void doInBackground(String... params) {

		Void result =

        loadConfig(params);

		return result;
	}

	protected void updateProgress(Integer... progress) {
		super.onProgressUpdate(progress);
	}

	@Override
	protected void onPostExecute(Void result) {
		finishDownload(result);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		// Shows the dialog without checking whether it is already visible.
		progressDialog.show();
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		updateProgress(progress);
	}

	public AppConfig getConfigXMLObj() {
		return configXml;
	}

	public SkinManifest getThemeXMLObj() {
		return themeXml;
	}
}
