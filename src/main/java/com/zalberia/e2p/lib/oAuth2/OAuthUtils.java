package com.zalberia.e2p.lib.oAuth2;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;

/**
 * Token exchange and mail session settings for Google and Microsoft over OAuth2. Every branch
 * tests for "google" and otherwise uses the Microsoft settings, so any other server name is
 * treated as Microsoft.
 */
public class OAuthUtils {
    /**
     * offline_access is what makes the Microsoft endpoint return a refresh token. The
     * outlook.office.com scopes cover the IMAP and SMTP logins configured below.
     */
    public static final String microsoftScope =
            "openid profile https://outlook.office.com/IMAP.AccessAsUser.All" +
            " https://outlook.office.com/SMTP.Send" +
            " offline_access User.Read";
    public static final String microsoftTokenURL = "https://login.microsoftonline.com/common/oauth2/v2.0/token";
    /**
     * Defaults chosen by resolveCredential when a caller passes no client ID or secret.
     */
    public static final String microsoftClientID = "YOUR_MICROSOFT_CLIENT_ID";
    public static final String microsoftClientSecret = "YOUR_MICROSOFT_CLIENT_SECRET";
    public static final String microsoftOAuthURL = "https://login.microsoftonline.com/common/oauth2/v2.0/authorize";

    /**
     * The mail.google.com scope is the one that grants IMAP and SMTP access through XOAUTH2.
     */
    public static final String googleScope = "openid email https://www.googleapis.com/auth/userinfo.profile https://mail.google.com/";
    public static final String googleOAuthURL = "https://accounts.google.com/o/oauth2/v2/auth";
    public static final String googleTokenURL = "https://oauth2.googleapis.com/token";
    public static final String googleClientID = "YOUR_GOOGLE_CLIENT_ID";
    public static final String googleClientSecret = "YOUR_GOOGLE_CLIENT_SECRET";

    /**
     * getName values are compared case-sensitively with the server strings callers pass in.
     */
    public enum OAuthServer {
        MICROSOFT( "microsoft" ),
        GOOGLE( "google" );
        private final String server;
        private OAuthServer ( String s ) {
            server = s;
        }
        public String getName() {
            return server;
        }
    }


    /**
     * Resolves a client credential, preferring the supplied value and falling back
     * to the default when no value is supplied.
     *
     * @param value          supplied value (may be {@code null} or empty)
     * @param defaultValue   default used as fallback
     * @return               {@code value} if non-empty, {@code defaultValue} otherwise
     */
    static String resolveCredential(String value, String defaultValue) {
        // Only null and "" fall back to the default; a blank value such as " " is kept as given.
        return value != null && !value.isEmpty() ? value : defaultValue;
    }


    /**
     * refresh the AccessToken and RefreshToken using current refresh token
     *
     * @param authServer the auth server ( Google or Microsoft )
     * @param redirectURL the application redirect URL
     * @param refreshToken the current refresh token
     * @return the AccessToken and the RefreshToken
     * @throws IOException
     */
    public static Token refreshToken( String authServer, String redirectURL, String refreshToken)
            throws IOException
    {
        // Empty strings make resolveCredential pick the built-in defaults.
        return refreshToken(authServer, redirectURL, refreshToken, "", "");
    }

    /**
     * refresh the AccessToken and RefreshToken using current refresh token with custom client credentials
     *
     * @param authServer the auth server ( Google or Microsoft )
     * @param redirectURL the application redirect URL
     * @param refreshToken the current refresh token
     * @param clientId custom client ID (if empty, uses default credentials)
     * @param clientSecret custom client secret (if empty, uses default credentials)
     * @return the AccessToken and the RefreshToken
     * @throws IOException
     */
    public static Token refreshToken( String authServer, String redirectURL, String refreshToken, String clientId, String clientSecret)
            throws IOException
    {
        String response = "";
        String clientID, clientSecurity, scope, tokenUrl;

        // A null authServer throws NullPointerException here.
        if( authServer.equals(OAuthServer.GOOGLE.getName()) ) {
            clientID         = resolveCredential(clientId,     googleClientID);
            clientSecurity   = resolveCredential(clientSecret, googleClientSecret);
            scope            = googleScope;
            tokenUrl         = googleTokenURL;
        } else {
            clientID         = resolveCredential(clientId,     microsoftClientID);
            clientSecurity   = resolveCredential(clientSecret, microsoftClientSecret);
            scope            = microsoftScope;
            tokenUrl         = microsoftTokenURL;
        }

        Gson gson = new Gson();
        CloseableHttpClient httpclient = HttpClients.createDefault();
        HttpPost httppost = new HttpPost(tokenUrl);

        List<NameValuePair> params = new ArrayList<NameValuePair>(6);
        params.add(new BasicNameValuePair("client_id", clientID));
        // Only the exact name "microsoft" adds scope and redirect_uri; a Google refresh sends
        // neither.
        if( authServer.equals(OAuthServer.MICROSOFT.getName()) ) {
            params.add(new BasicNameValuePair("scope", scope));
            params.add(new BasicNameValuePair("redirect_uri", redirectURL));
        }
        params.add(new BasicNameValuePair("grant_type", "refresh_token"));
        params.add(new BasicNameValuePair("client_secret", clientSecurity));
        params.add(new BasicNameValuePair("refresh_token", refreshToken));

        // Token endpoints expect an application/x-www-form-urlencoded body.
        httppost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));

        // The status code is not inspected, so the JSON body of an error reply goes to Gson the
        // same way as a success body.
        HttpResponse httpResponse =  httpclient.execute(httppost);

        HttpEntity httpEntity = httpResponse.getEntity();
        // With no entity, response stays "". Gson returns null for empty input, so the method then
        // returns null.
        if (httpEntity != null) {
            try(InputStream inputStream = httpEntity.getContent()) {
                StringBuilder responseStr = new StringBuilder();
                // The body is decoded as UTF-8 whatever charset the response declares.
                try(Reader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));) {
                    int c = 0;
                    while ((c = reader.read()) != -1) {
                        responseStr.append((char) c);
                    }
                }
                response = responseStr.toString();
            }
        }
        httpclient.close();

        return gson.fromJson(response, Token.class);
    }

    /**
     * generate access token from authorization code
     *
     * @param authServer the auth server ( Google or Microsoft )
     * @param redirectURL the application redirect URL
     * @param accessCode the access Code generate by authorizationCodeGrant call
     * @return the AccessToken and the first RefreshToken
     * @throws IOException
     */
    public static Token getAuthorizationToken( String authServer,  String redirectURL, String accessCode) throws IOException {
        return getAuthorizationToken(authServer, redirectURL, accessCode, "", "");
    }

    /**
     * generate access token from authorization code with custom client credentials
     *
     * @param authServer the auth server ( Google or Microsoft )
     * @param redirectURL the application redirect URL
     * @param accessCode the access Code generate by authorizationCodeGrant call
     * @param clientId custom client ID (if empty, uses default credentials)
     * @param clientSecret custom client secret (if empty, uses default credentials)
     * @return the AccessToken and the first RefreshToken
     * @throws IOException
     */
    public static Token getAuthorizationToken( String authServer,  String redirectURL, String accessCode, String clientId, String clientSecret) throws IOException {
        String response = "";
        String clientSecurity, tokenUrl, clientID;

        Gson gson = new Gson();

        if( authServer.equals(OAuthServer.GOOGLE.getName()) ) {
            clientSecurity = resolveCredential(clientSecret, googleClientSecret);
            tokenUrl       = googleTokenURL;
            clientID       = resolveCredential(clientId, googleClientID);
        } else {
            clientSecurity = resolveCredential(clientSecret, microsoftClientSecret);
            tokenUrl       = microsoftTokenURL;
            clientID       = resolveCredential(clientId, microsoftClientID);
        }

        CloseableHttpClient httpclient = HttpClients.createDefault();
        HttpPost httppost = new HttpPost(tokenUrl);

        List<NameValuePair> params = new ArrayList<NameValuePair>(6);
        params.add(new BasicNameValuePair("client_id", clientID));
        if( authServer.equals(OAuthServer.MICROSOFT.getName())  )
            params.add(new BasicNameValuePair("scope", microsoftScope));
        // redirect_uri is sent for both servers because the code exchange must repeat the redirect
        // used in the authorization request.
        params.add(new BasicNameValuePair("redirect_uri", redirectURL));
        params.add(new BasicNameValuePair("grant_type", "authorization_code"));
        params.add(new BasicNameValuePair("client_secret", clientSecurity));
        params.add(new BasicNameValuePair("code", accessCode));

        httppost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));

        HttpResponse httpResponse =  httpclient.execute(httppost);
        HttpEntity httpEntity = httpResponse.getEntity();
        if (httpEntity != null) {
            try(InputStream inputStream = httpEntity.getContent()) {
                final StringBuilder responseStr = new StringBuilder();
                try(Reader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));) {
                    int c = 0;
                    while ((c = reader.read()) != -1) {
                        responseStr.append((char) c);
                    }
                }
                response = responseStr.toString();
            }
        }
        httpclient.close();

        // As in the refresh path, a reply with no entity makes this return null.
        return gson.fromJson(response, Token.class);
    }

    /**
     * generate Configuration properties for the SMTP connection, pass the specific
     * server configuration parameters, like SSL mechanism.
     *
     * @param oAuthServer which OAuth server we currently use ( Google or Microsoft )
     * @return Properties for the SMTP connection
     */
    public static Properties getServerPropertiesSMTP( String oAuthServer )
    {
        String host = "";
        // Port 587 starts in plain text and upgrades through STARTTLS (enabled below), limited to
        // TLSv1.2.
        String port = "587";
        String protocol = "smtp";

        if( oAuthServer.equals(OAuthServer.GOOGLE.getName()) )
            host = "smtp.gmail.com";
        else
            host = "smtp.office365.com";

        // JVM system properties act as defaults here. They are seen through getProperty but not
        // through get or keySet.
        Properties prop = new Properties(System.getProperties());
        prop.put( String.format("mail.%s.host", protocol), host);
        prop.put( String.format("mail.%s.port", protocol), port );
        prop.put( String.format("mail.%s.ssl.protocols", protocol), "TLSv1.2" );
        prop.put( String.format("mail.%s.auth.xoauth2.disable", protocol), "true" );
        prop.put( String.format("mail.%s.auth.mechanisms", protocol), "XOAUTH2" );
        prop.put( "transport.protocol", protocol );
        prop.put( String.format("mail.%s.auth", protocol), "true" );
        // With LOGIN and PLAIN disabled only XOAUTH2 remains, so the password given at connect
        // time must be the access token.
        prop.put( String.format("mail.%s.auth.login.disable", protocol), "true" );
        prop.put( String.format("mail.%s.auth.plain.disable", protocol), "true" );
        prop.put( String.format("mail.%s.starttls.enable", protocol), "true" );

        return prop;
    }

    /**
     * generate Configuration properties for the IMAP connection, pass the specific
     * server configuration parameters, like SSL mechanism.
     *
     * @param oAuthServer which OAuth server we currently use ( Google or Microsoft )
     * @return Properties for the IMAP connection
     */
    public static Properties getServerPropertiesIMAP( String oAuthServer )
    {
        String host = "";
        // Port 993 uses TLS from the first byte (ssl.enable), unlike the STARTTLS setup used for
        // SMTP.
        String port = "993";
        String protocol = "imap";

        if( oAuthServer.equals(OAuthServer.GOOGLE.getName()) )
            host = "imap.gmail.com";
        else
            host = "outlook.office365.com";

        // Unlike the SMTP properties, no system property defaults are layered in.
        Properties prop = new Properties();
        prop.put( String.format("mail.%s.host", protocol), host);
        prop.put( String.format("mail.%s.port", protocol), port );
        prop.put( String.format("mail.%s.auth.login.disable", protocol), "true" );
        prop.put( String.format("mail.%s.auth.plain.disable", protocol), "true" );
        prop.put( String.format("mail.%s.ssl.enable", protocol), "true" );
        prop.put( String.format("mail.%s.auth.mechanisms", protocol), "XOAUTH2" );

        return prop;
    }
}
