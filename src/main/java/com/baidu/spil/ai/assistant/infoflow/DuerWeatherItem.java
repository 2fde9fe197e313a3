package com.baidu.spil.ai.assistant.infoflow;

/**
 * A weather card (type 2). The parsers and the stored row use the column names: date holds the low
 * temperature, temperature the high one, humidity the current one, airQuality the condition, wind
 * the icon url and forecast the spoken description; the card reads them by their meaning.
 */
public class DuerWeatherItem extends DuerBaseItem {

    private String city;
    private String date;
    private String temperature;
    private String humidity;
    private String forecast;
    private String airQuality;
    private String wind;

    public DuerWeatherItem() {
        super();
        setType(2);
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTemperature() {
        return temperature;
    }

    public void setTemperature(String temperature) {
        this.temperature = temperature;
    }

    public String getHumidity() {
        return humidity;
    }

    public void setHumidity(String humidity) {
        this.humidity = humidity;
    }

    public String getForecast() {
        return forecast;
    }

    public void setForecast(String forecast) {
        this.forecast = forecast;
    }

    public String getAirQuality() {
        return airQuality;
    }

    public void setAirQuality(String airQuality) {
        this.airQuality = airQuality;
    }

    public String getWind() {
        return wind;
    }

    public void setWind(String wind) {
        this.wind = wind;
    }

    public int getSubtitle() {
        return getFeedbackStatus();
    }

    public String getIconUrl() {
        return wind;
    }

    public String getInfoText() {
        return forecast;
    }

    public String getCondition() {
        return airQuality;
    }

    public String getLowTemperature() {
        return date;
    }

    public String getHighTemperature() {
        return temperature;
    }
}
