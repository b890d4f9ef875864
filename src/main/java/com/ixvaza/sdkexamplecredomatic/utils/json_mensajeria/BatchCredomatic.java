/*
 * Holds a batch ID and an info text. The one-argument constructor sets the text to "-No Info-".
 * The no-argument constructor leaves ID 0 and empty text.
 */
package com.ixvaza.sdkexamplecredomatic.utils.json_mensajeria;

public class BatchCredomatic {
    private int BatchID =0;
    private String InfoBatch ="";

    public BatchCredomatic() {
    }

    public  BatchCredomatic(int batchID) {
        setBatchID(batchID);
        setInfoBatch("-No Info-");
    }

    public int getBatchID() {
        return BatchID;
    }

    public void setBatchID(int batchID) {
        BatchID = batchID;
    }

    public String getInfoBatch() {
        return InfoBatch;
    }

    public void setInfoBatch(String infoBatch) {
        InfoBatch = infoBatch;
    }
}
