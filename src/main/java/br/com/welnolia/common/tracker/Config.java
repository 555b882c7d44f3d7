package br.com.welnolia.common.tracker;

/**
 * Configuração passada a WelnoliaTracker.init.
 */
public class Config {
}
