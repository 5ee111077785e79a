/*
 * Builds S3 clients from temporary session credentials and wraps one in a TransferUtility.
 * getS3Client fixes HTTPS, the timeouts, the eu-west-1 region and an optional endpoint override.
 * getTransferUtility rebuilds the shared static TransferUtility around a fresh client.
 */
package com.quavabex.maps.helpers;

import android.content.Context;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.Protocol;
import com.amazonaws.auth.BasicSessionCredentials;
import com.amazonaws.internal.StaticCredentialsProvider;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;

public class AmazonHelper {

    private static final String END_POINT = "s3-eu-west-1.amazonaws.com/weathercharts/";
    /**
     * Shared across all AmazonHelper instances and replaced by each getTransferUtility call that
     * has a non-null context.
     */
    private static TransferUtility sTransferUtility;

    public AmazonHelper() {
    }

    
    public AmazonS3Client getS3Client(String accessKey, String secretKey, String token) {
        BasicSessionCredentials basicSessionCredentials = new BasicSessionCredentials(accessKey, secretKey, token);

        StaticCredentialsProvider credentialsProvider = new StaticCredentialsProvider(basicSessionCredentials);
        ClientConfiguration clientConfiguration = new ClientConfiguration();
        clientConfiguration.setProtocol(Protocol.HTTPS);
        // 90 * 1000 ms = 90 s, used for both connecting and waiting on socket reads.
        clientConfiguration.setConnectionTimeout(90 * 1000);
        clientConfiguration.setSocketTimeout(90 * 1000);

        AmazonS3Client s3 = new AmazonS3Client(credentialsProvider, clientConfiguration);
        s3.setEndpoint(END_POINT);
        s3.setRegion(Region.getRegion(Regions.EU_WEST_1));
        // setRegion replaces the endpoint set above, so a configured endpoint (maps.s3.endpoint,
        // e.g. a local http server) is set after it and addressed path-style.
        String endPoint = System.getProperty("maps.s3.endpoint", END_POINT);
        // With the property unset, getProperty returns END_POINT itself, so the comparison matches
        // and the region endpoint stays.
        if (!endPoint.equals(END_POINT)) {
            s3.setEndpoint(endPoint);
            s3.setS3ClientOptions(S3ClientOptions.builder().setPathStyleAccess(true).build());
        }

        return s3;
    }

    
    public TransferUtility getTransferUtility(Context context, String accessKey, String secretKey, String token) {
        // A null context skips the rebuild and returns the last one built, or null if none was
        // built. The application context keeps the static field from holding an activity.
        if (context != null)
            sTransferUtility = TransferUtility.builder()
                    .context(context.getApplicationContext())
                    .s3Client(getS3Client(accessKey, secretKey, token))
                    .build();
        return sTransferUtility;
    }


}
