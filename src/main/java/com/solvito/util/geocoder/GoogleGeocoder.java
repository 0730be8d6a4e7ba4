/*
 * Performs forward and reverse geocoding against the Maps geocoding web service. geocode builds a
 * request URL from the options and reads the JSON reply, then parses it into a Jackson tree.
 * decode turns that tree into a GeocodeResult and calls parseSingleResultNode for each entry under
 * results. Entries whose location falls outside the box set by limitResultsByBoundingBox are
 * dropped on the client side, and entries without bounds get a small synthesized box. The limit
 * box and the last URL are instance fields shared across calls.
 */
package com.solvito.util.geocoder;

import com.solvito.util.IOUtils;
import com.solvito.util.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.ObjectMapper;

public class GoogleGeocoder implements Geocoder {

    private static final String OUTPUT_REQUEST_TYPE = "json";
    /**
     * Half-size in degrees of the box made around a result with no bounds: location (51.5,-0.12)
     * gives NE (51.5001,-0.1199) and SW (51.4999,-0.1201).
     */
    private static final double MISSING_BOUNDS_SIZE = 0.0001;

    /**
     * Null means no filtering. The box is applied after the reply arrives and is not sent in the
     * request.
     */
    private BoundingBox boundingBoxToLimitResultsBy;
    private ObjectMapper jsonObjectMapper = new ObjectMapper();
    private JsonFactory jsonFactory = jsonObjectMapper.getJsonFactory();
    private String constructedUrl;

    @Override
    public GeocodeResult geocode(String address) {
        // Sends no bounds and no region. An empty or whitespace-only address throws
        // IllegalArgumentException here.
        return geocode(new GoogleGeocodeOptions(address, false));
    }

    @Override
    public GeocodeResult reverseGeocode(GeoPoint location) {
        return geocode(new GoogleGeocodeOptions(location, false));
    }

    @Override
    public void limitResultsByBoundingBox(BoundingBox box) {
        boundingBoxToLimitResultsBy = box;
    }

    public GeocodeResult geocode(GoogleGeocodeOptions googleGeocodingOptions) {
        GeocodeResult result;
        // Stored in a field, so each call overwrites the previous request URL.
        constructedUrl = constructUrlRequest(googleGeocodingOptions);
        InputStream stream = null;
        try {
            URL url = new URL(constructedUrl);
            stream = url.openStream();
            String geocodePayload = IOUtils.toString(stream);
            // decode yields null only when the payload could not be parsed, and that case falls
            // through to the error result below.
            result = decode(getNodeFromData(geocodePayload));
            if (result != null) {
                return result;
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs on every path, including the early return of a parsed result.
            IOUtils.close(stream);
        }
        // Reached on an I/O, URL or parse failure, so this method never returns null; the empty
        // list lets callers iterate without checks.
        result = new GeocodeResult("Internal error", new ArrayList<GeocodeResultItem>(),
            GeocodeResult.ResultStatus.ERROR);
        return result;
    }

    private JsonNode getNodeFromData(String dataFromGoogle) {
        JsonNode node = null;
        if (dataFromGoogle != null) {
            try {
                JsonParser jsonParser = jsonFactory.createJsonParser(dataFromGoogle);
                // A malformed payload raises IOException, which is printed and leaves node null.
                node = jsonParser.readValueAsTree();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return node;
    }

    private GeocodeResult decode(JsonNode root) {
        GeocodeResult result;
        if (root == null) {
            result = null;
        }
        else {
            GeocodeResult.ResultStatus resultStatus = null;
            String responseStatus = JsonParseHelper.getTextValueOrNull(root, "status");
            // The match ignores case; any other status, or none at all, maps to ERROR.
            if ("OK".equalsIgnoreCase(responseStatus)) {
                resultStatus = GeocodeResult.ResultStatus.OK;
            }
            else {
                resultStatus = GeocodeResult.ResultStatus.ERROR;
            }

            List<GeocodeResultItem> resultItemsFromResponse = new ArrayList<GeocodeResultItem>();

            // findValue searches the whole tree and returns the first field named results, or null
            // if there is none.
            JsonNode resultNode = root.findValue("results");

            // A reply with no results field, such as an error reply, gives no items.
            Iterator<JsonNode> resultNodes = resultNode != null ? resultNode.getElements()
                    : new ArrayList<JsonNode>().iterator();
            while (resultNodes.hasNext()) {
                GeocodeResultItem singleItem = parseSingleResultNode(resultNodes.next());
                // Items outside the limit box come back as null and are skipped.
                if (singleItem != null) {
                    resultItemsFromResponse.add(singleItem);
                }
            }
            // The raw status text becomes errorCode, even for successful replies.
            result = new GeocodeResult(responseStatus, resultItemsFromResponse, resultStatus);
        }
        return result;
    }

    private GeocodeResultItem parseSingleResultNode(JsonNode googleResultItem) {
        String formattedAddress = JsonParseHelper.getTextValueOrNull(googleResultItem, "formatted_address");
        JsonNode nodeGeometry = googleResultItem.findValue("geometry");
        // Requires a geometry field; bounds may be absent and is handled below.
        JsonNode nodeLocation = nodeGeometry.findValue("location");
        JsonNode nodeBoundingBox = nodeGeometry.findValue("bounds");

        // A missing lat or lng becomes 0.0. Values outside the valid range make the GeoPoint
        // constructor throw.
        GeoPoint location = new GeoPoint(JsonParseHelper.getDoubleValueOrZero(nodeLocation, "lat"),
            JsonParseHelper.getDoubleValueOrZero(nodeLocation, "lng"));

        GeocodeResultItem item = null;

        // Filters by location alone, so a result whose box overlaps the limit but whose point lies
        // outside it is dropped.
        if(boundingBoxToLimitResultsBy != null
           && boundingBoxToLimitResultsBy.isPointWithinBox(location) == false) {
            // we have a boundingBox to limit results by
            // and the point is not within it so do not create an item
            return item;
        }
        BoundingBox boundingBox = null;
        if (nodeBoundingBox != null) {
            // Missing corner coordinates default to 0.0.
            JsonNode bbSW = nodeBoundingBox.findValue("southwest");
            JsonNode bbNE = nodeBoundingBox.findValue("northeast");

            GeoPoint boundingBoxNE = new GeoPoint(JsonParseHelper.getDoubleValueOrZero(bbNE, "lat"),
                JsonParseHelper.getDoubleValueOrZero(bbNE, "lng"));

            GeoPoint boundingBoxSW = new GeoPoint(JsonParseHelper.getDoubleValueOrZero(bbSW, "lat"),
                JsonParseHelper.getDoubleValueOrZero(bbSW, "lng"));

            boundingBox = new BoundingBox(boundingBoxNE, boundingBoxSW);
        }
        else {
            // Without bounds, the box spans MISSING_BOUNDS_SIZE degrees on each side of the
            // location, so getMaxRadius stays small but nonzero.
            boundingBox = new BoundingBox(
                new GeoPoint(
                    location.getLatitude() + MISSING_BOUNDS_SIZE,
                    location.getLongitude() + MISSING_BOUNDS_SIZE
                )
                , new GeoPoint(
                    location.getLatitude() - MISSING_BOUNDS_SIZE,
                    location.getLongitude() - MISSING_BOUNDS_SIZE
                )
            );
        }
        item = new GeocodeResultItem(boundingBox, formattedAddress, location);
        return item;
    }

    private String constructUrlRequest(GoogleGeocodeOptions googleGeocodingOptions) {
        StringBuffer outputUrl = new StringBuffer();
        outputUrl.append("http://maps.googleapis.com/maps/api/geocode/");

        outputUrl.append(OUTPUT_REQUEST_TYPE);
        outputUrl.append("?sensor=" + googleGeocodingOptions.getSensor());

        if (googleGeocodingOptions.isGeocoding()) {
            // The address is form-encoded; for example, "10 High St" becomes "10+High+St".
            outputUrl.append("&address=").append(StringUtils.sanitiseFullUrlString(googleGeocodingOptions.getAddress()));
        }
        else {
            // The point text comes from GeoPoint.toString as "lat,lng", such as "51.5,-0.12", and
            // is appended without encoding.
            outputUrl.append("&latlng=").append(googleGeocodingOptions.getLocation().toString());
        }

        if (googleGeocodingOptions.getBoundingBox() != null) {
            // South-west comes first, then north-east, joined by "|": the UK box gives
            // "49.95999,-7.57216|60.877008,1.68153".
            outputUrl.append("&bounds=").append(googleGeocodingOptions.getBoundingBox().getSouthWest().toString())
                .append("|")
                .append(googleGeocodingOptions.getBoundingBox().getNorthEast().toString());
        }
        if (googleGeocodingOptions.getRegionalBias() != null) {
            // Appended as given, without URL encoding.
            outputUrl.append("&region=").append(googleGeocodingOptions.getRegionalBias());
        }

        return outputUrl.toString();
    }
}
