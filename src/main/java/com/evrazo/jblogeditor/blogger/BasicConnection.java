/*
 * Holds one target URL, a user name, a password and an HTTP verb. It lazily builds a Commons
 * HttpClient method and a client set up for preemptive authentication against the host. Each
 * getter creates its object on first call and returns the same instance afterwards.
 */
package com.evrazo.jblogeditor.blogger;

import java.net.MalformedURLException;
import java.net.URL;

import org.apache.commons.httpclient.Credentials;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.methods.DeleteMethod;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.PutMethod;

public class BasicConnection {
    private final String host;
    private final String userName;
    private final String pwd;
    private HttpMethod httpMethod;
    private HttpClient httpClient;
    private URL hostURL;
    private final Method method;

    public enum Method{
        GET, POST, PUT, DELETE
    }

    /**
     * The host string is parsed as a URL here, so a malformed host fails at construction.
     * getHttpClient later uses only its host part.
     */
    public BasicConnection(String host, String userName, String pwd, Method method) throws MalformedURLException {
        this.host = host;
        this.userName = userName;
        this.pwd = pwd;
        this.method = method;
        hostURL = new URL(host);

    }

    /**
     * The method object is bound to the full host string given to the constructor and is cached,
     * so later calls return the same configured method.
     */
    public HttpMethod getMethod() {
        if(httpMethod == null){
            if(method == Method.GET){
                httpMethod = new GetMethod(host);
            }else if (method == Method.POST){
                httpMethod = new PostMethod(host);
            }else if (method == Method.PUT){
                httpMethod = new PutMethod(host);
            }else if (method == Method.DELETE){
                httpMethod = new DeleteMethod(host);
            }
            httpMethod.setDoAuthentication(true);
        }

        return httpMethod;
    }

    /**
     * Credentials use a null realm on the URL's host only. Preemptive mode sends them with the
     * first request instead of waiting for a challenge.
     */
    public HttpClient getHttpClient() {
        if(httpClient == null){
            httpClient = new HttpClient();
            Credentials creds = new UsernamePasswordCredentials(userName, pwd);
            httpClient.getState().setAuthenticationPreemptive(true);
            httpClient.getState().setCredentials(null, hostURL.getHost(), creds);
        }

        return httpClient;
    }

}
