/*
 * Chooses the server settings for this build. Each branch compares a fixed package name with one
 * known package name and, on a match, returns a Server with that entry's id, feed topic,
 * coordinates and coverage list. With the literal shown, "com.selmerel" equals none of the
 * compared names, so every branch is skipped and the final default with the club settings is
 * returned. Server and City are plain holders with getters and setters, and getCity builds new
 * ones on each call, so changing a returned object does not alter later results.
 */
package com.selmerel.extras;

import java.util.ArrayList;
import java.util.List;

public class AplicationID {

    /**
     * Picks the server settings by comparing this app's package with each known package; the
     * first equal pair wins.
     */
    public static Server getCity(){

        // compareTo returns 0 only when both strings are equal, so this is an equality test whose
        // result is fixed by the literals.
        if("com.selmerel".compareTo("com.marapoamacanal")==0){

            // A one-entry coverage list names the single municipality and state that this server
            // serves.
            List<City> cobertura = new ArrayList<City>();
            cobertura.add(new City("Marapoama","São Paulo"));
            // Arguments in order: id, feed topic, club topic (null, as there is no club),
            // latitude, longitude, coverage, isClub, isLoginClub and message (null).
            return new Server("marapoama","prefeituramarapoama_feed_android",null, -21.2562027,-49.133014,cobertura,false,false,null);

        }

        if("com.selmerel".compareTo("com.bioscomputadores")==0){

            List<City> cobertura = new ArrayList<City>();
            // The entry "all" with an empty state is used where coverage is not tied to one city.
            cobertura.add(new City("all",""));
            return new Server("bios","bios_feed_android",null, -21.2562027,-49.133014,cobertura,false,false,null);

        }

        if("com.selmerel".compareTo("com.paudalho_pe")==0){

            List<City> cobertura = new ArrayList<City>();
            cobertura.add(new City("Paudalho","Pernambuco"));
            return new Server("paudalho","prefeiturapaudalho_feed_android",null, -7.8957932,-35.1803352,cobertura,false,false,null);

        }

        if("com.selmerel".compareTo("com.palmares_sp")==0){

            List<City> cobertura = new ArrayList<City>();
            cobertura.add(new City("Palmares Paulista","São Paulo"));
            return new Server("palmarespaulista","prefeiturapalmarespaulista_feed_android",null, -21.0857230,-48.8034360,cobertura,false,false,null);

        }

        if("com.selmerel".compareTo("com.padreosvaldo")==0){

            List<City> cobertura = new ArrayList<City>();
            cobertura.add(new City("all",""));
            return new Server("padreosvaldo","padreosvaldo_feed_android",null, -21.133659,-48.976005,cobertura,false,false,null);

        }
        if("com.selmerel".compareTo("com.ariranhasp")==0){

            List<City> cobertura = new ArrayList<City>();
            cobertura.add(new City("Ariranha","São Paulo"));
            return new Server("prefeituraariranha","prefeituraariranha_feed_android",null, -21.1888840,-48.7893677,cobertura,false,false,null);

        }
        if("com.selmerel".compareTo("com.novohorizontesp")==0){

            List<City> cobertura = new ArrayList<City>();
            cobertura.add(new City("Novo Horizonte","São Paulo"));
            return new Server("prefeituranhsp","prefeituranhsp_feed_android",null, -21.4692970,-49.2216910,cobertura,false,false,null);

        }

        // Reached when no package matched. This is the only case with a club topic, isClub set to
        // true and a message shown before the first club access.
        List<City> cobertura = new ArrayList<City>();
        cobertura.add(new City("all",""));
        return new Server("selmerel","g2canaldemo_feed_android","g2canaldemo_cupom_android", -21.133659,-48.976005,cobertura,true,false,"O Clube de Descontos é exclusivo aos sócios do SelmeRel. Para o primeiro acesso algumas informações precisam ser validadas.");

    }

    /**
     * Holds one server's settings. In every entry built by getCity, club_notification and message
     * are null whenever isClub is false.
     */
    public static class Server {

        private String id;
        /**
         * Latitude and longitude in decimal degrees, for example -21.2562027 and -49.133014.
         */
        private double lat;
        private double lng;
        private String feed_notification;
        private String club_notification;
        private List<City> cobertura;
        /**
         * These are boxed Booleans, so a setter can store null, and auto-unboxing a null value
         * would throw.
         */
        private Boolean isClub;
        private Boolean isLoginClub;
        private String message;

        /**
         * The parameter order differs from the field order: the two topic names come before lat
         * and lng.
         */
        public Server(String id, String feed_notification, String club_notification,double lat, double lng, List<City> cobertura, Boolean isClub, Boolean isLoginClub, String message) {
            this.id = id;
            this.feed_notification= feed_notification;
            this.club_notification= club_notification;
            this.lat = lat;
            this.lng = lng;
            // The list is stored as given, so later changes to it show through getCobertura.
            this.cobertura = cobertura;
            this.isClub = isClub;
            this.isLoginClub = isLoginClub;
            this.message = message;
        }

        public String getClub_notification() {
            return club_notification;
        }

        public void setClub_notification(String club_notification) {
            this.club_notification = club_notification;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public Boolean getClub() {
            return isClub;
        }

        public void setClub(Boolean club) {
            isClub = club;
        }

        public Boolean getLoginClub() {
            return isLoginClub;
        }

        public void setLoginClub(Boolean loginClub) {
            isLoginClub = loginClub;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getFeed_notification() {
            return feed_notification;
        }

        public void setFeed_notification(String feed_notification) {
            this.feed_notification = feed_notification;
        }

        public double getLat() {
            return lat;
        }

        public void setLat(double lat) {
            this.lat = lat;
        }

        public double getLng() {
            return lng;
        }

        public void setLng(double lng) {
            this.lng = lng;
        }

        public List<City> getCobertura() {
            return cobertura;
        }

        public void setCobertura(List<City> cobertura) {
            this.cobertura = cobertura;
        }
    }

    /**
     * A covered place as a city name and a state; getCity uses "all" with an empty state as a
     * catch-all.
     */
    public static class City {

        private String city;
        private String uf;

        public City(String  city, String uf) {
            this.city = city;
            this.uf = uf;
        }

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public String getUf() {
            return uf;
        }

        public void setUf(String uf) {
            this.uf = uf;
        }

    }


}
