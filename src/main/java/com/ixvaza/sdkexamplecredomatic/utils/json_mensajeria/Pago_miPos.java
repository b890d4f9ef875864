/*
 * Holds payment data: amount, description, internal reference, operation ID and receipt email. The
 * constructors set the amount and description, and optionally the reference. The operation ID and
 * email are set only through setters. The no-argument constructor leaves zeros and empty strings,
 * and lookup parsers then fill in single fields.
 */
package com.ixvaza.sdkexamplecredomatic.utils.json_mensajeria;

public class Pago_miPos {
    private double Monto =0;
    private String Descripcion="";
    private int ReferenciaInterna=0;
    private int OperationID=0;
    private String EmailRecibo="";

    public Pago_miPos() {
    }
    public  Pago_miPos(double monto,String descripion)
    {
        Monto = monto;
        Descripcion = descripion;
    }

    public Pago_miPos(double monto,String descripion,int referenciaInterna)
    {
        Monto = monto;
        Descripcion = descripion;
        ReferenciaInterna = referenciaInterna;
    }

    public double getMonto() {
        return Monto;
    }

    public void setMonto(double monto) {
        Monto = monto;
    }

    public String getDescripcion() {
        return Descripcion;
    }

    public void setDescripcion(String descripcion) {
        Descripcion = descripcion;
    }

    public int getReferenciaInterna() {
        return ReferenciaInterna;
    }

    public void setReferenciaInterna(int referenciaInterna) {
        ReferenciaInterna = referenciaInterna;
    }

    public int getOperationID() {
        return OperationID;
    }

    public void setOperationID(int operationID) {
        OperationID = operationID;
    }

    public String getEmailRecibo() {
        return EmailRecibo;
    }

    public void setEmailRecibo(String emailRecibo) {
        EmailRecibo = emailRecibo;
    }
}
