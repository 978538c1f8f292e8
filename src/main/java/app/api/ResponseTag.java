package app.api;

public interface ResponseTag { }
