/*
 * Sends a command as an XML POST body through Volley and turns the XML reply into a SaxResponse
 * holding a list, a message and a status. The command constructor builds the body once from a
 * command name and a map of elements and stores it, and getBody, getHeaders and getCacheKey all
 * read that stored text. parseNetworkResponse decodes the reply with the charset from its headers
 * and runs it through a SAX handler that the request keeps and reuses. A parsed result goes to the
 * listener, and an error goes to the error listener and also shows a Toast.
 */
package com.android.volley.toolbox;

import android.util.Log;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.zentalix.zb.defaulted.vo.RockApplication;
import com.zentalix.zb.http.xmlhandler.ResponseXmlHandler;
import com.zentalix.zb.util.LogUtil;
import com.zentalix.zb.util.StringUtil;

import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class SaxXmlRequest extends Request<SaxXmlRequest.SaxResponse> {

	/**
	 * Receives every successful SaxResponse through deliverResponse.
	 */
	private final Listener<SaxResponse> mListener;

	/**
	 * Body text built by the command constructor; it stays null when one of the two URL-only
	 * constructors is used.
	 */
	private String requestXml;
	/**
	 * Created on the first parse unless setXmlHandler supplied one, then reused for later parses
	 * by this request.
	 */
	private ResponseXmlHandler responseXmlHandler;
    private static final String TAG = SaxXmlRequest.class.getSimpleName();
	private Class respClass;

	@Override
	public String getCacheKey() {
		// Method and URL plus the request XML, so requests with other parameters get their own cache
		// entry. The URL-only constructors have no XML.
		return super.getCacheKey() + (requestXml == null ? "" : requestXml);
	}

	private String cmd;

	public SaxXmlRequest(String url, Listener<SaxResponse> listener,
						 ErrorListener errorListener) {
		this(Method.GET, url, listener, errorListener);
	}

	/**
	 * Base constructor for the URL-only forms: it stores only the listener and builds no request
	 * XML.
	 */
	public SaxXmlRequest(int method, String url,
						 Listener<SaxResponse> listener, ErrorListener errorListener) {
		super(method, url, errorListener);
		this.mListener = listener;
	}

	/**
	 * Posts to the mobile URL read from the application's data. The body is built once here, so it
	 * carries the token that is current at construction.
	 */
	public SaxXmlRequest(String cmd, Map<String, Object> eleMap, Class respClass,
						 Listener<SaxResponse> listener,
						 ErrorListener errorListener) {
		this(Method.POST,
				RockApplication.getInstance().getAppDatas().getMobileUrl(),
				listener, errorListener);
        this.respClass=respClass;
		this.cmd=cmd;
		requestXml = creatRequestXml(cmd, eleMap);
		// the session token is masked before logging
		String loggedXml = requestXml.replaceFirst("token=\"[^\"]*\"", "token=\"***\"");
        Log.i(TAG, "SaxXmlRequest: requestXml==" + loggedXml);
        LogUtil.info("requestXml:"+loggedXml);
	}
    @Override
    public void deliverError(VolleyError error) {
		LogUtil.info("error:"+error.getMessage());
        super.deliverError(error);
        Log.i(TAG, "deliverError: -AlertInfoListPage-"+error.getMessage()+error);
		Toast.makeText(RockApplication.getContext(),"获取数据失败，请确认网络是否连接！",Toast.LENGTH_LONG).show();
    }

	@Override
	protected void deliverResponse(SaxResponse response) {
		mListener.onResponse(response);
	}

    @Override
    protected Response<SaxResponse> parseNetworkResponse(NetworkResponse response) {
        SaxResponse saxResponse = new SaxResponse();
        String responseXml;
        try {
            responseXml = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            // Used when the header names a charset the runtime cannot decode; the bytes are then
            // read with the platform default.
            responseXml = new String(response.data);
        }
		LogUtil.info("headers:"+response.headers.toString());
        LogUtil.info("responseXml:"+responseXml);
        // An empty reply skips parsing and still returns success, with a SaxResponse whose list
        // and message are null and whose status is 0.
        if (!StringUtil.isEmpty(responseXml)) {
            Log.i(TAG, "parseNetworkResponse: responseXml==" + responseXml);
            SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
            try {
                SAXParser saxParser = saxParserFactory.newSAXParser();

                XMLReader xmlReader = saxParser.getXMLReader();
                // external entities in the response are never resolved
                try {
                    xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                } catch (SAXException ignored) {
                    // parser does not know these features
                }
                // 设置自定义的内容处理器，并开始解析输入流
                if (responseXmlHandler==null){
                    responseXmlHandler = new ResponseXmlHandler();
                }
                // Clearing is needed because the handler is reused; without it, items from an
                // earlier parse would come back together with the new ones.
                responseXmlHandler.getDatas().clear();
                xmlReader.setContentHandler(responseXmlHandler);
                try {
                    xmlReader.parse(new InputSource(
                            new StringReader(responseXml)));
                    // These fields are set only after a complete parse. Any IOException,
                    // SAXException or parser-setup failure is returned as a ParseError.
                    List list = responseXmlHandler.getDatas();
                    Log.i(TAG, "parseNetworkResponse: list==" + list);
                      saxResponse.setList(list);
                    saxResponse.setMessage(responseXmlHandler.getMessage());
                    saxResponse.setStatus(responseXmlHandler.getXmlRespStatus());
                } catch (IOException e1) {
                    return Response.error(new ParseError(e1));
                }
            } catch (SAXException e1) {
                return Response.error(new ParseError(e1));
            } catch (ParserConfigurationException e1) {
                return Response.error(new ParseError(e1));
            }
        }
		// The cache entry stored under getCacheKey is built from the reply's cache headers.
		return Response.success(saxResponse,
				HttpHeaderParser.parseCacheHeaders(response));
	}

    /**
     * Takes effect only if called before the reply is parsed; otherwise a default handler is
     * created at parse time.
     */
    public void setXmlHandler(ResponseXmlHandler responseXmlHandler) {
        this.responseXmlHandler = responseXmlHandler;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        // Encoded with the platform default charset; getHeaders measures these same bytes, so
        // Content-Length matches the body.
        return requestXml.getBytes();
    }

    @Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("User-Agent", "android");
		headers.put("TOKEN", "1.0.0.0");
		// Counted in bytes, not characters: under a UTF-8 default, a two-character Chinese value
		// adds six bytes.
		headers.put("Content-Length",
				Integer.toString(requestXml.getBytes().length));
		return headers;
	}

	@Override
	public String getBodyContentType() {
		return "text/xml";
	}

	// ========================================
	// 参数请求xml文档部分拼接 start
	public String creatRequestXml(String cmd, Map<String, Object> eleMap) {
		// Each entry becomes one tab-indented element in the map's iteration order. For example,
		// cmd "login" with {user=alice} gives a request element with func="login" that holds the
		// single child user with the text alice.
		StringBuilder eleBody = new StringBuilder();
		// A null map gives a request element with no children.
		if (eleMap != null) {
			for (Entry<String, Object> entry : eleMap.entrySet()) {
				String eleName = entry.getKey().toString();
				String eleValue = entry.getValue().toString();
				eleBody.append("	<").append(eleName).append(">").append(eleValue)
						.append("</").append(eleName).append(">\n");
			}
		}
		// The declaration and the timestamp attribute are fixed text; func takes cmd, and token is
		// read from the application's data each time this method is called.
		return "<?xml version=\"1.0\" encoding=\"utf8\"?>\n<request func=\""
				+ cmd
				+ "\" timestamp=\"20100914120000\" token=\""
				+ RockApplication.getInstance().getAppDatas().getToken()
				+ "\">\n"+eleBody.toString()+"</request>";
	}


	// 参数请求xml文档部分拼接 end
	// ========================================

	public class SaxResponse {
		/**
		 * Raw list taken from the handler after a complete parse; it stays null when the reply was
		 * empty.
		 */
		private List list;
		private String message;
		/**
		 * Status read from the handler; it stays 0 when nothing was parsed.
		 */
		private int status;

		public List getList() {
			return list;
		}

		public void setList(List list) {
			this.list = list;
		}

		public String getMessage() {
			return message;
		}

		public void setMessage(String message) {
			this.message = message;
		}

		public int getStatus() {
			return status;
		}

		public void setStatus(int status) {
			this.status = status;
		}

		@Override
		public String toString() {
			return "SaxResponse{" +
					"list=" + list +
					", message='" + message + '\'' +
					", status=" + status +
					'}';
		}
	}

}
