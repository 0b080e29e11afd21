/*
 * Sends XML requests to the server over the shared HTTP client and turns the replies into objects.
 * SendData serializes an annotated object with Simple XML, posts it through makeHttpRequest, and
 * fills a new instance of the requested response class from the reply text. getProfileData builds
 * its own profile request and parses the reply stream with XMLParser. For a negative adaid it also
 * merges payment fields fetched through a nested SendData call, then lowers tipus once the expiry
 * has passed.
 */
package com.obbevex.randivonal.comm;

import android.util.Log;

import com.obbevex.randivonal.Enums;
import com.obbevex.randivonal.Models.BaseDTO;
import com.obbevex.randivonal.Models.DefaultRequest;
import com.obbevex.randivonal.Models.EfiResponse;
import com.obbevex.randivonal.Models.EfiStatusRequest;
import com.obbevex.randivonal.Models.ProfileData;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.UnknownHostException;
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

/**
 * Intermediate class for the communication with the web
 * 
 * @param <T>
 *            a ResponseDTO, corresponding the REQUEST we SEND from here
 */
public class XMLComm<T extends BaseDTO>
{
    /**
     * Holds no state; the type parameter only fixes what SendData returns.
     */
    public XMLComm()
    {

    }

    // always return after executing the command
    public T SendData(Object object, String URL, Class<T> c) throws NetErrorException
    {

        // A serialization failure is only printed, and whatever text the writer holds is still
        // posted.
        Serializer serializer = new Persister();
        StringWriter writer = new StringWriter();
        try
        {
            serializer.write(object, writer);
            Log.d("RandiXMLsended", writer.toString());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // Always a POST; a NetErrorException from the network step propagates to the caller.
        String xmlResp = makeHttpRequest(URL, "POST", writer.toString());

        T responseObj = null;

        try
        {
            // The class needs an accessible no-arg constructor; if instantiation fails the error
            // is printed and null is returned, while runtime exceptions from loadFromXML are not
            // caught here.
            responseObj = c.newInstance();

            responseObj.loadFromXML(xmlResp);
        }

        catch (InstantiationException e)
        {
            e.printStackTrace();
        }
        catch (IllegalAccessException e)
        {
            e.printStackTrace();
        }

        return responseObj;

    }

    public static ProfileData getProfileData(int adaid)
    {
        ProfileData res = null;
        InputStream istream = null;
        try
        {
            // trying to build the appropriate DefaultRequest object
            DefaultRequest myRequestData;
            // Zero or a negative id asks for the own profile (id null, flag 1), and a positive one
            // asks for that id; adaid 0 therefore gets the own profile but skips the payment
            // lookup, which needs adaid < 0.
            if (adaid <= 0)
            {
                myRequestData = new DefaultRequest("ada_adatlap", Enums.android_id, Enums.randisession, null, 1);
            }
            else
            {
                myRequestData = new DefaultRequest("ada_adatlap", Enums.android_id, Enums.randisession, adaid, null);
            }
            // Sending the request
            Serializer serializer = new Persister();
            StringWriter writer = new StringWriter();
            serializer.write(myRequestData, writer);
            String params = writer.toString();
            Log.d("RandiXMLsended", writer.toString());

            // receiving the data in ProfileData format
            HttpClient httpclient = HttpClientFactory.getThreadSafeClient();
            // Posts directly instead of using makeHttpRequest, so the response stream goes
            // straight into XMLParser without being buffered into a String.
            HttpPost httppost = new HttpPost("https://api.dating-site.example/ujrandi_2011_index_randijoy.php");
            StringEntity se = new StringEntity(params, "UTF-8");
            se.setContentType("text/xml");
            httppost.setEntity(se);
            HttpResponse response = httpclient.execute(httppost);

            HttpEntity entity = response.getEntity();
            istream = entity.getContent();

            Log.d("PULL", "pullstart");
            XMLParser parser = new XMLParser();
            res = parser.parse(istream);
            // GETTING LEJARAT AND FIZMOD //////////////
            if (adaid < 0)
            {
                try
                {
                    // Failures here are only printed, so the parsed profile is still returned,
                    // just without tipus, lejarat and fizmod from this call.
                    EfiStatusRequest myData = new EfiStatusRequest("szo_2007fizkapcs", Enums.android_id, Enums.randisession, null, null,
                            "get");
                    XMLComm<EfiResponse> myComm = new XMLComm<EfiResponse>();
                    EfiResponse myResponse = myComm.SendData(myData, "https://api.dating-site.example/ujrandi_2011_index_randijoy.php",
                            EfiResponse.class);
                    res.tipus = myResponse.parameterek.tipus;
                    res.lejarat = myResponse.parameterek.lejarat;
                    res.fizmod = myResponse.parameterek.fizmod;
                }

                catch (Exception e)
                {

                    e.printStackTrace();
                }

            }
        }
        catch (Exception e)
        {
            // Any failure while building, sending or parsing makes the whole call return null.
            e.printStackTrace();
            return null;
        }
        finally
        {
            try
            {
                // Closing in finally releases the stream even when parsing throws; close errors
                // are ignored.
                if (istream != null)
                    istream.close();
            }
            catch (IOException e)
            {
            }
        }
        Log.d("PULL", "pullend");
        if (res != null)
        {

            // setting up as vip if lejárat is ok
            if (res.lejarat != null)
            {
                // if lejarat date is in the past, vip becomes false
                Date lejaratDate = new Date(res.lejarat * 1000L);
                // lejarat counts seconds since the epoch, and the long literal keeps the product
                // in long arithmetic: in int, any value above 2147483 would overflow.
                Date currentDate = new Date();
                // Date.compareTo gives 1 only when now is later than the expiry, so an expired
                // subscription drops to tipus 0, while an exactly equal time keeps it.
                if (currentDate.compareTo(lejaratDate) == 1)
                {
                    res.tipus = 0;
                }
            }
        }
        // Overrides any tipus computed above with 2, including after the expiry reset.
        if (Enums.uberapp)
            res.tipus = 2;

        return res;
    }

    /**
     * Only the exact string "GET" sends a GET; any other method posts params as UTF-8 text/xml,
     * and the body comes back as one string.
     */
    public String makeHttpRequest(String URL, String method, String params) throws NetErrorException
    {
        Log.v("URL", URL);
        InputStream is = null;

        // If it is a GET request, send that request.
        try
        {

            if (method.equals("GET"))
            {
                HttpClient httpClient = HttpClientFactory.getThreadSafeClient();

                HttpGet httpGet = new HttpGet(URL);

                HttpResponse httpResponse = httpClient.execute(httpGet);
                // this resonse giong to be parsed
                HttpEntity httpEntity = httpResponse.getEntity();

                // storing it in a InputStream
                is = httpEntity.getContent();

            }
            else
            {
                HttpClient httpClient = HttpClientFactory.getThreadSafeClient();
                HttpPost httpPost = new HttpPost(URL);
                StringEntity se = new StringEntity(params, "UTF-8");
                se.setContentType("text/xml");
                httpPost.setEntity(se);
                // Execute POST just the same
                HttpResponse httpResponse = httpClient.execute(httpPost);

                HttpEntity httpEntity = httpResponse.getEntity();

                // storing it in a InputStream
                is = httpEntity.getContent();
            }

        }
        catch (UnsupportedEncodingException e)
        {

            // Only printed, unlike the other I/O failures, which become NetErrorException.
            e.printStackTrace();
        }
        catch (ClientProtocolException e)
        {

            e.printStackTrace();
            // These IOException subclasses must be caught before IOException itself, as Java
            // requires; each becomes NetErrorException with message "neterror" and the cause kept.
            throw new NetErrorException(e, "neterror");
        }
        catch (UnknownHostException e)
        {
            e.printStackTrace();
            throw new NetErrorException(e, "neterror");

        }
        catch (IOException e)
        {
            e.printStackTrace();
            throw new NetErrorException(e, "neterror");
        }

        // generating the xml response string, so as that I can parse it after
        String xmlresponse = "";
        try
        {

            // readLine drops line terminators and each line gets "\n", so a body "a\r\nb" becomes
            // "a\nb\n"; a read error is logged, and the text read so far is discarded.
            BufferedReader reader = new BufferedReader(new InputStreamReader(is), 8);

            StringBuilder sb = new StringBuilder();

            String line = null;
            while ((line = reader.readLine()) != null)
            {

                sb.append(line + "\n");
            }

            xmlresponse = sb.toString();

        }
        catch (Exception e)
        {
            Log.e("Buffer Error", "Error converting result " + e.toString());
        }
        finally
        {
            try
            {
                // Errors on close are swallowed so that they never replace the returned text.
                is.close();
            }
            catch (Exception e)
            {
            }
        }

        // An empty string when reading failed.
        return xmlresponse;
    }
}
