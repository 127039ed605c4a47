package com.dorsadex.studio.rest.config;

import com.dorsadex.studio.rest.RestServicesServer;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class RestServicesConfiguration {

    @Bean
    public RestServicesServer restServicesServer(@Value("${mock.server.port}") int port,
                                                 @Value("${mock.server.context.path}") String contextPath) {
        return new RestServicesServer(port, contextPath);
    }
}
